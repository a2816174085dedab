/*
 * Holds one item's static resource data: icon and costume image numbers, four type bytes, name and
 * description, prices with a level limit, and five option values. Each setter fills one group of
 * fields. Inven.getItem copies the types, icon, prices, limit, options and name from it into an
 * Item.
 */
package ch.kingdoms.ndk.data;

import ch.kingdoms.ndk.NdkTextLoader;

import java.io.UnsupportedEncodingException;

public class ItemRes {
    public short iconImgNum;
    public byte iconPltNum;
    public short costumImgNum;
    public byte costumPltNum;

    public byte mainType, subType, secondSubType, thirdSubType;

    public String name;
    public String explain;
    public int buyPrice;
    public int sellPrice;
    public int cashBuyPrice;
    public int cashSellPrice;
    public short limit;
    /**
     * Allocated with five slots up front, so setOption can write all of them without creating an
     * array.
     */
    public int[] option = new int[5];

    public void setType(byte mainType, byte subType, byte secondSubType, byte thirdSubType){
        this.mainType = mainType;
        this.subType = subType;
        this.secondSubType = secondSubType;
        this.thirdSubType = thirdSubType;
    }

    public void setImgNum(short iconImgNum, byte iconPltNum, short costumImgNum, byte costumPltNum){
        this.iconImgNum = iconImgNum;
        this.iconPltNum = iconPltNum;
        this.costumImgNum = costumImgNum;
        this.costumPltNum = costumPltNum;
    }

    public void setPrice(int buyPrice, int sellPrice, int cashBuyPrice, int cashSellPrice, short limit){
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.cashBuyPrice = cashBuyPrice;
        this.cashSellPrice = cashSellPrice;
        this.limit = limit;
    }

    public void setOption(int op1, int op2, int op3, int op4, int op5){
        this.option[0] = op1;
        this.option[1] = op2;
        this.option[2] = op3;
        this.option[3] = op4;
        this.option[4] = op5;
    }

    /**
     * Both strings are decoded as UTF-16 from the short arrays. If the charset lookup throws after
     * name is set, explain keeps its previous value.
     */
    public void setName(short[] nameShort, short[] explainShort){
        try {
            name = new String(NdkTextLoader.shortArrayToByteArray(nameShort), "UTF-16");
            explain = new String(NdkTextLoader.shortArrayToByteArray(explainShort), "UTF-16");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
