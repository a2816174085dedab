/*
 * Keeps a hero's job, money, level and experience, HP/SP/TP pools, base and equipment stats,
 * combat abilities and skill points as plain fields. The set methods fill these fields in groups.
 * Beyond storing and returning fields, the code handles stat allocation, where each plus method
 * spends one free stat point. It also offers copy() with isModified(), which together let a caller
 * snapshot the status and later tell whether stat allocation changed it. A second ability set, the
 * Tmp fields, sits beside the current one so both can be read at once.
 */
package ch.kingdoms.ndk.data;

public class HeroStatus {
    private int m_job;
    // 클래스 체인지 관련
    private int m_tmpJob;

    private int carleState;
    private int carleHpItemCnt, carleTpItemCnt;

    /**
     * Free stat points; the plus methods lower this by one only while it is above zero.
     */
    private int m_statPoints;
    private int m_str, m_vit, m_dex, m_int;
    /**
     * Equipment-granted stat values, kept apart from the base stats so that stat allocation and
     * isModified ignore them.
     */
    private int m_strEquip, m_vitEquip, m_dexEquip, m_intEquip;

    /**
     * Current and maximum values are stored independently, and no setter clamps a current value to
     * its maximum.
     */
    private int m_maxHp, m_hp;
    private int m_maxSp, m_sp;
    private int m_maxTp, m_tp;

    private int m_maxExp, m_exp, m_level;
    private int m_money;
    private int m_cashPoints;

    private int m_minAtk, m_maxAtk, m_atr, m_minSatk, m_maxSatk, m_agi, m_def, m_crt;

    // 장비창 확인용
    private int m_TmpMinAtk, m_TmpMaxAtk, m_TmpAtr, m_TmpMinSatk, m_TmpMaxSatk,
            m_TmpAgi, m_TmpDef, m_TmpCrt;

    private int m_aSkillAddPoint;
    private int m_bSkillAddPoint;

    /**
     * Sets job, class-change job, money, level, experience and cash points in one call; copy()
     * relies on it to carry these over.
     */
    public void setInfo(int _job, int _tmpJob, int _money, int _level, int _maxExp, int _exp, int _cashPoints){
        m_job = _job;
        m_tmpJob = _tmpJob;
        m_money = _money;
        m_level = _level;
        m_maxExp = _maxExp;
        m_exp = _exp;
        m_cashPoints = _cashPoints;
    }

    public void setPoint(int _maxHp, int _hp, int _maxSp, int _sp, int _maxTp, int _tp){
        m_maxHp = _maxHp;
        m_hp = _hp;
        m_maxSp = _maxSp;
        m_sp = _sp;
        m_maxTp = _maxTp;
        m_tp = _tp;

    }

    public void setStat(int _statPoint, int _str,int _vit, int _dex, int _int){
        m_statPoints = _statPoint;
        m_str = _str;
        m_vit = _vit;
        m_dex = _dex;
        m_int = _int;
    }

    public void setEquipStat(int _str,int _vit, int _dex, int _int){
        m_strEquip = _str;
        m_vitEquip = _vit;
        m_dexEquip = _dex;
        m_intEquip = _int;
    }

    public void setSkillAddPoints(int _aSkillAddPoint, int _bSkillAddPoint){
        m_aSkillAddPoint = _aSkillAddPoint;
        m_bSkillAddPoint = _bSkillAddPoint;
    }

    /**
     * Stores the carle state and its item counts; copy() does not carry these values.
     */
    public void setCarle(int carleSate, int carleHpItemCnt, int carleTpItemCnt){
        this.carleState = carleSate;
        this.carleHpItemCnt = carleHpItemCnt;
        this.carleTpItemCnt = carleTpItemCnt;
    }

    /**
     * Gate for every plus method: allocation is allowed only while at least one free point
     * remains.
     */
    public boolean getPlusStatEnable(){
        return m_statPoints > 0;
    }

    /**
     * Moves one point from the free pool into strength. With 2 points and strength 10, two calls
     * give 0 and 12, and a third call changes nothing.
     */
    public void plusStr(){
        if(getPlusStatEnable()){
            m_statPoints = m_statPoints - 1;
            m_str = m_str + 1;
        }
    }
    public void plusVit(){
        if(getPlusStatEnable()){
            m_statPoints = m_statPoints - 1;
            m_vit = m_vit + 1;
        }
    }
    /**
     * Same rule as plusStr, applied to dexterity.
     */
    public void plushDex(){
        if(getPlusStatEnable()){
            m_statPoints = m_statPoints - 1;
            m_dex = m_dex + 1;
        }
    }
    public void plusInt(){
        if(getPlusStatEnable()){
            m_statPoints = m_statPoints - 1;
            m_int = m_int + 1;
        }
    }

    public void setAbility(int _minAtk, int _maxAtk, int _atr, int _minSatk, int _maxSatk, int _agi, int _def, int _crt){
        m_minAtk = _minAtk;
        m_maxAtk = _maxAtk;
        m_atr = _atr;
        m_minSatk = _minSatk;
        m_maxSatk = _maxSatk;
        m_agi = _agi;
        m_def = _def;
        m_crt = _crt;
    }

    /**
     * Fills the separate Tmp ability set and leaves the current abilities from setAbility
     * untouched.
     */
    public void setTmpAbility(int _minAtk, int _maxAtk, int _atr, int _minSatk, int _maxSatk, int _agi, int _def, int _crt){
        m_TmpMinAtk = _minAtk;
        m_TmpMaxAtk = _maxAtk;
        m_TmpAtr = _atr;
        m_TmpMinSatk = _minSatk;
        m_TmpMaxSatk = _maxSatk;
        m_TmpAgi = _agi;
        m_TmpDef = _def;
        m_TmpCrt = _crt;
    }

    public int getJob(){
        return m_job;
    }

    public int getMoney(){
        return m_money;
    }

    public void setMoney(int money) {
        m_money = money;
    }

    public int getLevel(){
        return m_level;
    }

    public int getMaxExp(){
        return m_maxExp;
    }

    public int getExp(){
        return m_exp;
    }
    
    /**
     * Overwrites the cash point total directly, unlike setInfo, which sets it together with the
     * other info fields.
     */
    public void setCashPoins(int money){
    	m_cashPoints = money;
    }

    public int getCashPoints(){ return m_cashPoints; }

    public int getMaxHp(){
        return m_maxHp;
    }

    public int getHp(){
        return m_hp;
    }

    public int getMaxSp(){
        return m_maxSp;
    }

    public int getSp(){
        return m_sp;
    }

    public int getMaxTp(){
        return m_maxTp;
    }

    public int getTp(){
        return m_tp;
    }

    public int getStatPoints(){
        return m_statPoints;
    }

    public int getStr(){
        return m_str;
    }

    public int getVit(){
        return m_vit;
    }

    public int getDex(){
        return m_dex;
    }

    public int getInt(){
        return m_int;
    }
    
    public final int getStrEquip(){
        return m_strEquip;
    }

    public final int getVitEquip(){
        return m_vitEquip;
    }

    public final int getDexEquip(){
        return m_dexEquip;
    }

    public final int getIntEquip(){
        return m_intEquip;
    }

    public int getMinAtk(){
        return m_minAtk;
    }

    public int getMaxAtk(){
        return m_maxAtk;
    }

    public int getAtr(){
        return m_atr;
    }

    public int getMinSatk(){
        return m_minSatk;
    }

    public int getMaxSatk(){
        return m_maxSatk;
    }

    public int getAgi(){
        return m_agi;
    }

    public int getDef(){
        return m_def;
    }

    public int getCrt(){
        return m_crt;
    }

    public int getTmpMinAtk(){
        return m_TmpMinAtk;
    }

    public int getTmpMaxAtk(){ return m_TmpMaxAtk; }

    public int getTmpAtr(){
        return m_TmpAtr;
    }

    public int getTmpMinSatk(){
        return m_TmpMinSatk;
    }

    public int getTmpMaxSatk(){
        return m_TmpMaxSatk;
    }

    public int getTmpAgi(){
        return m_TmpAgi;
    }

    public int getTmpDef(){
        return m_TmpDef;
    }

    public int getTmpCrt(){
        return m_TmpCrt;
    }

    public int getActiveSkillAddPoint(){
        return m_aSkillAddPoint;
    }

    public int getBuffSkillAddPoint(){
        return m_bSkillAddPoint;
    }

    public int getTmpJob() {
        return m_tmpJob;
    }

    public final int getCarleState(){ return carleState; }
    public final int getCarleHpItemCnt(){ return carleHpItemCnt; }
    public final int getCarleTpItemCnt(){ return carleTpItemCnt; }

    /**
     * Builds an independent status through the same setters. The Tmp abilities and carle values
     * are not passed, so they read zero in the copy.
     */
    public HeroStatus copy() {
        HeroStatus copied = new HeroStatus();
        copied.setAbility(m_minAtk, m_maxAtk, m_atr, m_minSatk, m_maxSatk, m_agi, m_def, m_crt);
        copied.setInfo(m_job, m_tmpJob, m_money, m_level, m_maxExp, m_exp, m_cashPoints);
        copied.setPoint(m_maxHp, m_hp, m_maxSp, m_sp, m_maxTp, m_tp);
        copied.setStat(m_statPoints, m_str, m_vit, m_dex, m_int);
        copied.setEquipStat(m_strEquip, m_vitEquip, m_dexEquip, m_intEquip);
        copied.setSkillAddPoints(m_aSkillAddPoint, m_bSkillAddPoint);
        return copied;
    }

    /**
     * Compares only free stat points and the four base stats. A snapshot taken with copy() before
     * a plusStr call reports true afterwards, while changes to HP, money or abilities report
     * false.
     */
    public boolean isModified(HeroStatus _compared) {
        return (m_statPoints != _compared.getStatPoints()) || (m_str != _compared.getStr()) || (m_vit != _compared.getVit()) || (m_dex != _compared.getDex()) || (m_int != _compared.getInt());
    }

}
