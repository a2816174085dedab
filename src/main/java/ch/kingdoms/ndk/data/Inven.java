/*
 * Holds an inventory as an ordered list of Item records and builds Item values from three sources.
 * addItem appends items whose fields all arrive as arguments, and getNullItem makes an empty
 * placeholder. getItem assembles one from network data and completes it through the native item
 * resource lookup. getItems numbers the stored items by list position and marks the ones the
 * native side reports as equipped, so callers see fresh equip flags on each call. The static
 * isFull and getEmptySpace inspect any item array by its exist flag.
 */
package ch.kingdoms.ndk.data;

import ch.android.api.network.ChNetworkItemData;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Inven {
    /**
     * List position is the inventory number that getItems writes into each Item.index.
     */
    private final ArrayList<Item> f_items = new ArrayList<Item>();

    // 장착 아이템인지 확인
    private boolean isEquipedItem(short[] _quipedItems, int _itemIndex){
        boolean equipedItem = false;
        for(int i=0; i<_quipedItems.length; i++){

            if(_itemIndex == _quipedItems[i]){
                equipedItem = true;
                break;
            }
        }
        return equipedItem;
    }


    // 인벤토리 얻음
    public Item[] getItems() {

        // Fetched on every call, so isEquip follows the native state at call time rather than the
        // stored equiped field.
        short[] EQUIP_ITEM_INDICES = NdkUiEventManager.callNativeGetEquipItems();

        int size = f_items.size();
        for(int i=0; i<size; i++) {
            Item item = f_items.get(i);
            item.isEquip = isEquipedItem(EQUIP_ITEM_INDICES, i);
            item.index = i;
        }
        // The returned array is new, but it holds the same Item objects, so changes to its
        // elements affect the stored list.
        return f_items.toArray(new Item[0]);
    }

    /**
     * 아이템 추가
     */
    public void addItem(boolean _exist, boolean _identity, boolean _equiped, int _num, int _count,
                        int _upgradeLv, short _upLv, int _upBlockNum, int _equipOptionCount, short[] _equipOption, byte _mainType, byte _subType,
                        byte _secondSubType, byte _thirdSubType, int _buyPrice, int _sellPrice, int _cashBuyPrice, int _cashSellPrice, short _limitLv,
                        int _option[], boolean _firstExist, byte _firstSocketMainType, byte _firstSocketSubType, short _firstSocketData,
                        boolean _secondExist, byte _secondSocketMainType, byte _secondSocketSubType, short _secondSocketData,
                        short[] _name, short _imgNum) {
        Item item = new Item();
        item.exist = _exist;
        item.identity = _identity;
        item.equiped = _equiped;
        item.num = _num;
        item.count = _count;
        item.upgradeLv = _upgradeLv;
        item.upLv = _upLv;
        item.upBlockNum = _upBlockNum;
        item.equipOptionCount = _equipOptionCount;
        item.equipOption = _equipOption;
        item.mainType = _mainType;
        item.subType = _subType;
        item.secondSubType = _secondSubType;
        item.thirdSubType = _thirdSubType;
        item.buyPrice = _buyPrice;
        item.sellPrice = _sellPrice;
        item.limitLv = _limitLv;
        item.cashBuyPrice = _cashBuyPrice;
        item.cashSellPrice = _cashSellPrice;
        item.option = _option;
        item.firstExist = _firstExist;
        item.firstSocketMainType = _firstSocketMainType;
        item.firstSocketSubType = _firstSocketSubType;
        item.firstSocketData = _firstSocketData;
        item.secondExist = _secondExist;
        item.secondSocketMainType = _secondSocketMainType;
        item.secondSocketSubType = _secondSocketSubType;
        item.secondSocketData = _secondSocketData;
        item.imgNum = _imgNum;

        try {
            // If the charset lookup throws, the item is still appended below, with a null name.
            item.name = new String(NdkTextLoader.shortArrayToByteArray(_name), "UTF-16");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        f_items.add(item);
    }

    /**
     * True when every element exists, which includes an empty array; the loop stops at the first
     * empty slot.
     */
    public static boolean isFull(Item[] items) {
        boolean isFull = true;
        for(Item item : items) {
            if (!item.exist) {
                isFull = false;
                break;
            }
        }
        return isFull;
    }

    /**
     * Example: slots with exist flags true, false, false give 2.
     */
    public static int getEmptySpace(Item[] items) {
        int count = 0;
        for(Item item : items) {
            if (!item.exist) {
                count++;
            }
        }
        return count;
    }

    // 아이템 없는 비어있는 item 얻기
    public Item getNullItem(){
        Item item = new Item();

        item.exist = false;
        item.identity = false;
        item.equiped = false;
        item.num = 0;
        item.count = 0;
        item.upgradeLv = 0;
        item.upLv = 0;
        item.upBlockNum = 0;
        item.equipOptionCount = 0;
        item.equipOption = new short[32];
        item.mainType = 0;
        item.subType = 0;
        item.secondSubType = 0;
        item.thirdSubType = 0;
        item.buyPrice = 0;
        item.sellPrice = 0;
        item.limitLv = 0;
        item.cashBuyPrice = 0;
        item.cashSellPrice = 0;
        item.option = new int[5];
        item.firstExist = false;
        item.firstSocketMainType = 0;
        item.firstSocketSubType = 0;
        item.firstSocketData = 0;
        item.secondExist = false;
        item.secondSocketMainType = 0;
        item.secondSocketSubType = 0;
        item.secondSocketData = 0;
        item.name = "";
        item.imgNum = 0;

        return item;
    }

    // 네트워크로 얻은 아이템으로 업데이트
    public Item getItem(ChNetworkItemData networkItem, int index){

        Item item = new Item();

        // 네트워크로 받은 것은 거의 제대로 넣기
        item.dbIndex = networkItem.getDB_INDEX();
        item.index = index;
        item.exist = true;
        item.num = networkItem.getITEM_NUM();
        item.identity = (networkItem.getIS_IDENFIED() != 0);
        // equiped is false and isEquip stays false; only getItems sets isEquip, and only for
        // stored items.
        item.equiped = false;
        item.count = networkItem.getCOUNT();
        item.upgradeLv = networkItem.getUPGRADE_LEVEL();
        item.upLv = networkItem.getUPGRADE_DATA_USHORT();
        item.upBlockNum = networkItem.getBLOCK_RATE();

        // All 32 option slots are read from the network data, whatever equipOptionCount says.
        item.equipOptionCount = networkItem.getNUM_OPTION();
        item.equipOption = new short[32];
        for(int i=0; i<item.equipOption.length; i++){
            item.equipOption[i] = networkItem.getOPTION(i);
        }

        // These type values are provisional: they are overwritten below with the values from the
        // item resource.
        item.mainType = networkItem.getMAIN_TYPE();
        item.subType = networkItem.getSUB_TYPE1();
        item.secondSubType = networkItem.getSUB_TYPE2();
        item.thirdSubType = networkItem.getSUB_TYPE3();

        // Prices, level limit, options, name and icon start at defaults and are filled from the
        // item resource after the lookup.
        item.buyPrice = 0;
        item.sellPrice = 0;
        item.limitLv = 0;
        item.cashBuyPrice = 0;
        item.cashSellPrice = 0;
        item.option = new int[5];
        item.firstExist = (networkItem.getEXIST_FIRST_SOCKET() != 0);
        item.firstSocketMainType = networkItem.getFIRST_SOCKET_MAIN_TYPE();
        item.firstSocketSubType = networkItem.getFIRST_SOCKET_SUB_TYPE();
        item.firstSocketData = networkItem.getFIRST_SOCKET_DATA_USHORT();
        item.secondExist = (networkItem.getEXIST_SECOND_SOCKET() != 0);
        item.secondSocketMainType = networkItem.getSECOND_SOCKET_MAIN_TYPE();
        item.secondSocketSubType = networkItem.getSECOND_SOCKET_SUB_TYPE();
        item.secondSocketData = networkItem.getSECOND_SOCKET_DATA_USHORT();
        item.name = "";
        item.imgNum = 0;


        // 아이템 ID를 가지고 아이템 리소스에서 읽어서 나머지 것들 넣기
        ItemRes itemRes = NdkUiEventManager.callNativeGetItemRes(item.num);


        item.mainType = itemRes.mainType;
        item.subType = itemRes.subType;
        item.secondSubType = itemRes.secondSubType;
        item.thirdSubType = itemRes.thirdSubType;
        item.imgNum = itemRes.iconImgNum;
        item.buyPrice = itemRes.buyPrice;
        item.sellPrice = itemRes.sellPrice;
        item.cashBuyPrice = itemRes.cashBuyPrice;
        item.cashSellPrice = itemRes.cashSellPrice;
        item.limitLv = itemRes.limit;
        // Copies five entries; ItemRes allocates exactly five, so the lengths agree.
        for(int i=0; i<item.option.length; i++){
            item.option[i] = itemRes.option[i];
        }
        item.name = itemRes.name;

        return item;
    }


    public class Item{
        // 인벤토리 넘버
        public int index;

        // 서버로 받은 서버와의 DB 정보가 들어가 있음
        public int dbIndex = -1;

        /**
         * exist separates a real item from an empty slot for isFull and getEmptySpace. equiped
         * comes from the caller, while getItems recomputes isEquip.
         */
        public boolean exist, identity, equiped, isEquip;
        public int num, count, upgradeLv;
        public int upLv, upBlockNum, equipOptionCount;

        public short[] equipOption;
        public int mainType, subType, secondSubType, thirdSubType;
        public int buyPrice, sellPrice;
        public short limitLv;
        public int cashBuyPrice, cashSellPrice;
        public int[] option;
        public boolean firstExist;
        public int firstSocketMainType, firstSocketSubType, firstSocketData;
        public boolean secondExist;
        public int secondSocketMainType, secondSocketSubType, secondSocketData;

        public String name;
        public short imgNum;
        /**
         * Starts at -1, and nothing in this class changes it.
         */
        public int auctionState = -1;

        //아이템 상태정보값 0번부터 31까지
        public short getEquipOption(int index){
            return this.equipOption[index];
        }

        //아이템 옵션값 0~4 까지 5개
        public int getOption(int index){
            return this.option[index];
        }

    }

}
