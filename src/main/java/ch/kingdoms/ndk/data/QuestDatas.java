/*
 * Holds up to seven quest records in a fixed array. addQuest builds each record from raw values
 * and from three short arrays whose bytes are decoded as UTF-16 text, and callers read the whole
 * array through getQuests. Slots never written stay null, and writing the same index again
 * replaces the earlier Quest object.
 */
package ch.kingdoms.ndk.data;

import ch.kingdoms.ndk.NdkTextLoader;

import java.io.UnsupportedEncodingException;

public class QuestDatas {
	/**
	 * Fixed at seven entries, so any index outside 0 to 6 passed to addQuest throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Quest[] quests = new Quest[7];
	
	public QuestDatas(){
		
	}

	public Quest[] getQuests() {
		return quests;
	}
	
	public void addQuest(	int _index
								, boolean _exist
								, short _num
								, short _type
								, byte _hiddenType
								, byte _stateCnt
								, byte _state
								, short[] _nameShorts
								, short[] _explainShorts
								, short[] _clientNameShorts
								, boolean _chkComplete
								, int _questCnt
								, int _questCompleteCnt
								, byte _chkHidden){
		// A new Quest is built on every call instead of updating the old one, so a Quest reference
		// a caller already took from getQuests keeps the previous values.
		quests[_index] = new Quest();
		quests[_index].exist = _exist;
		quests[_index].num = _num;
		quests[_index].type = _type;
		quests[_index].hiddenType = _hiddenType;
		quests[_index].stateCnt = _stateCnt;
		quests[_index].state = _state;
		quests[_index].chkHidden = _chkHidden;
		try {
			// Java's UTF-16 decoder honours a byte-order mark if one is present and otherwise
			// reads big-endian, so the byte order that shortArrayToByteArray produces decides the
			// text. If the charset lookup fails, the stack trace is printed, this string and the
			// ones after it stay null, and the numeric fields below are still set.
			quests[_index].name = new String(NdkTextLoader.shortArrayToByteArray(_nameShorts),"UTF-16");
			quests[_index].explain = new String(NdkTextLoader.shortArrayToByteArray(_explainShorts),"UTF-16");
			quests[_index].clientName = new String(NdkTextLoader.shortArrayToByteArray(_clientNameShorts),"UTF-16");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		quests[_index].chkComplete = _chkComplete;
		quests[_index].questCnt = _questCnt;
		quests[_index].questCompleteCnt = _questCompleteCnt;
	}
	
	/**
	 * A non-static inner class, so each Quest belongs to a QuestDatas instance. chkHidden has a
	 * getter but no setter, so only addQuest ever sets it.
	 */
	public class Quest {
		private boolean exist;
		private short num;
		private short type;
		private byte hiddenType;
		private byte stateCnt;
		private byte state;
		private byte chkHidden;
		
		private String name;
		private String explain;
		private String clientName;
		
		private boolean chkComplete;
		private int questCnt;
		private int questCompleteCnt;
		
		
		public final boolean isExist() {
			return exist;
		}
		public final short getNum() {
			return num;
		}
		public final short getType() {
			return type;
		}
		public final byte getHiddenType() {
			return hiddenType;
		}
		public final byte getStateCnt() {
			return stateCnt;
		}
		public final byte getState() {
			return state;
		}
		public final String getName() {
			return name;
		}
		public final String getExplain() {
			return explain;
		}
		public final String getClientName() {
			return clientName;
		}
		public final boolean isChkComplete(){
			return chkComplete;
		}
		public final void setExist(boolean exist) {
			this.exist = exist;
		}
		public final void setNum(short num) {
			this.num = num;
		}
		public final void setType(short type) {
			this.type = type;
		}
		public final void setHiddenType(byte hiddenType) {
			this.hiddenType = hiddenType;
		}
		public final void setStateCnt(byte stateCnt) {
			this.stateCnt = stateCnt;
		}
		public final void setState(byte state) {
			this.state = state;
		}
		public final void setName(String name) {
			this.name = name;
		}
		public final void setExplain(String explain) {
			this.explain = explain;
		}
		public final void setClientName(String clientName) {
			this.clientName = clientName;
		}
		public final void setChkComplete(boolean chkComplete) {
			this.chkComplete = chkComplete;
		}
		public final int getQuestCnt() {
			return questCnt;
		}
		public final int getQuestCompleteCnt() {
			return questCompleteCnt;
		}
		public final void setQuestCnt(int questCnt) {
			this.questCnt = questCnt;
		}
		public final void setQuestCompleteCnt(int questCompleteCnt) {
			this.questCompleteCnt = questCompleteCnt;
		}
		public final byte getChkHidden() {
			return chkHidden;
		}
	}
	
}
