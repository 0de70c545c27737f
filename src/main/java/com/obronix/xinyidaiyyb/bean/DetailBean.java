package com.obronix.xinyidaiyyb.bean;

/**
 * Product detail; amount, rate and deadline are display strings, not numbers.
 */
public class DetailBean {
    public String img;//头像
    public String name;//产品名称
  public  int supplierId;
  public   String supplierName;
    public String amount;//贷款额度
    public String applyCount;// 申请人数
    public String monthRate;// 月利率
    public String deadline;//还款期限
    public String createTime;
    public String lastUpdateTime;
    public String description;//产品简介
    public String applyMethod;//申请方法
    public String conditionDesc;//申请条件
    public String auditDesc;//审批说明
    public String url;//连接
}
