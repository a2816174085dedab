/*
 * Collects one result's rewards and completed quests in static lists and turns the rewards into
 * display text. Callers clear everything with init(), feed values through the add methods, then
 * call getGiftToString(). That method writes one labelled line per entry for each integer list and
 * joins the item names with commas. All state is static and shared by every caller, so skipping
 * init() mixes entries from the previous result into the next text.
 */
package ch.kingdoms.ndk.data;

import ch.kingdoms.ndk.NdkTextLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

public class DelQuestData {

    /**
     * Each list keeps insertion order and accepts duplicates, so two addExp(50) calls produce two
     * separate lines, not one summed value.
     */
    public static ArrayList<Integer> exps = new ArrayList<>();
    public static ArrayList<Integer> moneys = new ArrayList<>();
    public static ArrayList<ItemNameAndCount> items = new ArrayList<>();
    public static ArrayList<Integer> statPoints = new ArrayList<>();
    public static ArrayList<Integer> activeSkillPoints = new ArrayList<>();
    public static ArrayList<Integer> buffSkillPoints = new ArrayList<>();

    public static ArrayList<CompleteQuest> quests = new ArrayList<>();

    public static void init() {
        exps.clear();
        moneys.clear();
        items.clear();
        statPoints.clear();
        activeSkillPoints.clear();
        buffSkillPoints.clear();
        quests.clear();
    }

    public static void addExp(int exp) {
        exps.add(exp);
    }

    public static void addMoney(int money) {
        moneys.add(money);
    }

    // name은 byte[]나 String이 아닌 short[] (UTF-16)
    public static void addItem(short[] name, int count) {
        ItemNameAndCount item = new ItemNameAndCount();
        try {
            // If the charset lookup throws, the item is skipped and nothing is added to items.
            item.name = new String(NdkTextLoader.shortArrayToByteArray(name), "UTF-16");
            item.count = count;
            items.add(item);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void addStatPoint(int point) {
        statPoints.add(point);
    }

    public static void addActiveSkillPoint(int point) {
        activeSkillPoints.add(point);
    }

    public static void addBuffSkillPoint(int point) {
        buffSkillPoints.add(point);
    }

    // _type 0: 메인 퀘스트, 1: 서브 퀘스트
    public static void addCompleteQuest(short[] shorts, int type) {
        try {
            CompleteQuest quest = new CompleteQuest();
            quest.type = type;
            // A failed charset lookup likewise leaves the quest out of the list.
            quest.questName = new String(NdkTextLoader.shortArrayToByteArray(shorts), "UTF-16");
            quests.add(quest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 직접 출력 텍스트로 얻어오기
    public static String getGiftToString() {
        StringBuffer buffer = new StringBuffer();

        String expTxt = getGiftToString(9, exps);
        if (expTxt != null) buffer.append(expTxt);

        String moneyTxt = getGiftToString(10, moneys);
        if (moneyTxt != null) buffer.append(moneyTxt);

        // 보상 아이템들 (마지막을 체크하여 콤마 처리를 위한 for문)
        int size = items.size();
        // Items are joined on one run with no trailing newline. Items A (count 3) and B (count 1)
        // give "A x 3" + text 8 + ", " + "B" + text 8, and the next section starts right after B.
        for(int i=0; i<size; i++) {
            ItemNameAndCount item = items.get(i);
            buffer.append(item.name);
            // A count of 1 or less prints the name alone.
            if (item.count > 1) {
                buffer.append(" x "+ item.count);
            }
            buffer.append(NdkTextLoader.getScriptTxt(8));

            if ((i < size-1)) {
                buffer.append(", ");
            }
        }

        // 스탯 포인트 텍스트는 출력하지 않음
        getGiftToString(11, statPoints);

        String activeSkillTxt = getGiftToString(12, activeSkillPoints);
        if (activeSkillTxt != null) buffer.append(activeSkillTxt);

        String buffSkillTxt = getGiftToString(13, buffSkillPoints);
        if (buffSkillTxt != null) buffer.append(buffSkillTxt);

        return buffer.toString();
    }

    // ArrayList<Integer>로 저장된 정보를 텍스트로 변경 (빈 경우 null로 리턴함)
    private static String getGiftToString(int scriptTxtNum, Collection<Integer> collection) {
        // Each value gets the same label in front: [100, 50] yields label+"100\n"+label+"50\n".
        if (collection.size() > 0) {
            StringBuffer buffer = new StringBuffer();

            String text = NdkTextLoader.getScriptTxt(scriptTxtNum);
            for(Integer element: collection) {
                buffer.append(text + element + "\n");
            }
            return buffer.toString();
        }
        return null;
    }

    public static class ItemNameAndCount {
        public String name;
        public int count;
    }

    public static class CompleteQuest {
        public static int TYPE_MAIN = 0;
        public static int TYPE_SUB = 1;

        public String questName;
        public int type; // 0: 메인 퀘스트, 1: 서브 퀘스트 (즉, TYPE_MAIN, TYPE_SUB값 이용)
    }
}
