/*
 * Customer profile record with private fields behind getter and setter pairs. Most profile answers
 * are stored as long codes whose meaning is not defined here. Only setName and setMobile turn null
 * into an empty string; the other String setters store what they get. toString prints every field,
 * and GloData keeps one shared instance in a static field.
 */
package com.obronix.xinyidaiyyb.bean;

public class CustomerDTO {
    /**
     * Stays 0 until setId is called.
     */
    private long id;
    private String name;
    private String headImg;
    private String mobile;
    /**
     * An int, while the other coded profile fields are long.
     */
    private int sex;
    private long cityId;
    private String selfCard;
    private long marriage;
    private long edcation;
    private long profession;
    private long incomeType;
    /**
     * Held as text, unlike incomeType, which is a long code.
     */
    private String income;
    private long companyType;
    private long workTime;
    private long sixProvident;
    private long sixSocial;
    private long haveCreditCard;
    private long housePropety;
    private long carPropety;
    private long haveLoan;
    private long creditCase;
    /**
     * Stored as given, so it may be null.
     */
    private String ticket;

    /**
     * Labels sixSocial as "sixsocial", so log searches must use that spelling.
     */
    @Override
    public String toString() {
        return "CustomerDTO{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", headImg='" + headImg + '\'' +
                ", mobile='" + mobile + '\'' +
                ", sex=" + sex +
                ", cityId=" + cityId +
                ", selfCard='" + selfCard + '\'' +
                ", marriage=" + marriage +
                ", edcation=" + edcation +
                ", profession=" + profession +
                ", incomeType=" + incomeType +
                ", income='" + income + '\'' +
                ", companyType=" + companyType +
                ", workTime=" + workTime +
                ", sixProvident=" + sixProvident +
                ", sixsocial=" + sixSocial +
                ", haveCreditCard=" + haveCreditCard +
                ", housePropety=" + housePropety +
                ", carPropety=" + carPropety +
                ", haveLoan=" + haveLoan +
                ", creditCase=" + creditCase +
                ", ticket='" + ticket + '\'' +
                '}';
    }

    /**
     * Leaves every String null and every number 0, so getName returns null until setName runs;
     * after that it returns at least "".
     */
    public CustomerDTO() {
        super();
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null becomes "", e.g. setName(null) followed by getName() returns "" rather than null.
        this.name = name == null ? "" : name;
    }


    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        // Same null rule as setName: setMobile(null) stores "".
        this.mobile = mobile == null ? "" : mobile;
    }


    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        // No null guard here, so getTicket can return null.
        this.ticket = ticket;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        // Stored as given, null included.
        this.headImg = headImg;
    }

    public long getCityId() {
        return cityId;
    }

    /**
     * Any long is accepted; no range check is made.
     */
    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getSelfCard() {
        return selfCard;
    }

    public void setSelfCard(String selfCard) {
        this.selfCard = selfCard;
    }

    public long getMarriage() {
        return marriage;
    }

    public void setMarriage(long marriage) {
        this.marriage = marriage;
    }

    public long getEdcation() {
        return edcation;
    }

    public void setEdcation(long edcation) {
        this.edcation = edcation;
    }

    public long getProfession() {
        return profession;
    }

    public void setProfession(long profession) {
        this.profession = profession;
    }

    public long getIncomeType() {
        return incomeType;
    }

    public void setIncomeType(long incomeType) {
        this.incomeType = incomeType;
    }

    public String getIncome() {
        return income;
    }

    /**
     * Stored as given, null included.
     */
    public void setIncome(String income) {
        this.income = income;
    }

    public long getCompanyType() {
        return companyType;
    }

    public void setCompanyType(long companyType) {
        this.companyType = companyType;
    }

    public long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
    }

    public long getSixProvident() {
        return sixProvident;
    }

    public void setSixProvident(long sixProvident) {
        this.sixProvident = sixProvident;
    }

    public long getSixSocial() {
        return sixSocial;
    }

    public void setSixSocial(long sixSocial) {
        this.sixSocial = sixSocial;
    }

    public long getHaveCreditCard() {
        return haveCreditCard;
    }

    public void setHaveCreditCard(long haveCreditCard) {
        this.haveCreditCard = haveCreditCard;
    }

    public long getHousePropety() {
        return housePropety;
    }

    public void setHousePropety(long housePropety) {
        this.housePropety = housePropety;
    }

    public long getCarPropety() {
        return carPropety;
    }

    public void setCarPropety(long carPropety) {
        this.carPropety = carPropety;
    }

    public long getHaveLoan() {
        return haveLoan;
    }

    public void setHaveLoan(long haveLoan) {
        this.haveLoan = haveLoan;
    }

    public long getCreditCase() {
        return creditCase;
    }

    public void setCreditCase(long creditCase) {
        this.creditCase = creditCase;
    }
}
