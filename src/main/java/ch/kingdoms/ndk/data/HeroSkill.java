/*
 * Holds a hero's skill unlock and level arrays as given and returns single active or buff skill
 * levels by index.
 */
package ch.kingdoms.ndk.data;

public class HeroSkill {
    public byte[] aSkillUnlocks;
    public byte[] bSkillUnlocks;

    public byte[] actSkillLvs;
    public byte[] actSkillLvPluss;
    public byte[] bufSkillLvs;
    public byte[] bufSkillLvPluss;

    /**
     * Stores the caller's array references without copying, so later changes to those arrays show
     * through here.
     */
    public void setSkills(byte[] _aSkillUnlocks, byte[] _bSkillUnlocks, byte[] _actSkillLvs, byte[] _actSkillLvPluss, byte[] _bufSkillLvs, byte[] _bufSkillLvPluss){
        aSkillUnlocks = _aSkillUnlocks;
        bSkillUnlocks = _bSkillUnlocks;
        actSkillLvs = _actSkillLvs;
        actSkillLvPluss = _actSkillLvPluss;
        bufSkillLvs = _bufSkillLvs;
        bufSkillLvPluss = _bufSkillLvPluss;
    }
    
    /**
     * Throws if setSkills has not run yet or the index lies outside the array.
     */
    public byte getActiveSkillLvs(int _index){
    	return actSkillLvs[_index];
    }
    
    public byte getBuffSkillLvs(int _index){
    	return bufSkillLvs[_index];
    }

}
