/*
 * Describes one item in the material-claim records: id, name, description, the per-claim limit,
 * expiry date, quantity and unit text. It implements Serializable, so it can be passed whole, such
 * as between Android components.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * 领取物资记录
 */
public class ArRecodes implements Serializable {
    /**
     * A fixed version id keeps serialized forms readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;


    /**
     * 物资id
     */
    private String ecId;
    
    /**
     * 物资名称
     */
    private String ecName;
    
    /**
     * 物资介绍
     */
    private String ecInfo;
    
    /**
     * 单次领用上限
     */
    private int useOnceMax;
    
    /**
     * 到期日期
     */
    private String expDate;
    
    /**
     * 物资数量
     */
    private int ecNums;
    
    /**
     * 物资的单位
     */
    private String unitAndNums;

    public String getEcId()
    {
        return ecId;
    }

    public void setEcId(String ecId)
    {
        this.ecId = ecId;
    }

    public String getEcName()
    {
        return ecName;
    }

    public void setEcName(String ecName)
    {
        this.ecName = ecName;
    }

    public String getEcInfo()
    {
        return ecInfo;
    }

    public void setEcInfo(String ecInfo)
    {
        this.ecInfo = ecInfo;
    }

    public int getUseOnceMax()
    {
        return useOnceMax;
    }

    public void setUseOnceMax(int useOnceMax)
    {
        this.useOnceMax = useOnceMax;
    }

    public String getExpDate()
    {
        return expDate;
    }

    public void setExpDate(String expDate)
    {
        this.expDate = expDate;
    }

    public int getEcNums()
    {
        return ecNums;
    }

    public void setEcNums(int ecNums)
    {
        this.ecNums = ecNums;
    }

    public String getUnitAndNums()
    {
        return unitAndNums;
    }

    public void setUnitAndNums(String unitAndNums)
    {
        this.unitAndNums = unitAndNums;
    }
}
