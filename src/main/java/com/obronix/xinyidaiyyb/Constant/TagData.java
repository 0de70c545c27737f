/*
 * Builds the fixed choice lists used by the feedback and profile screens, as fresh objects on each
 * call. The feedback tags start unselected and carry their selection state on the Tag itself, so
 * callers can toggle them without touching any later call's copy. The profile option lists pair a
 * label with a numeric code that runs 1, 2, 3 in list order.
 */
package com.obronix.xinyidaiyyb.Constant;

import com.obronix.xinyidaiyyb.bean.Tag;
import com.obronix.xinyidaiyyb.bean.UserData;

import java.util.ArrayList;
import java.util.List;

public class TagData {
  public static List<Tag> getTags(){
      List<Tag> list = new ArrayList<>();
      Tag tag1 = new Tag(false, "审核进度");
      Tag tag2 = new Tag(false, "流程繁琐");
      Tag tag3 = new Tag(false, "产品难选");
      Tag tag4 = new Tag(false, "体验问题");
      Tag tag6 = new Tag(false, "app故障");
      Tag tag5 = new Tag(false, "其他");

      list.add(tag1);
      list.add(tag2);
      list.add(tag3);
      list.add(tag4);
      // The "other" tag is created before "app故障" but added after it, so it is always the last of
      // the six in the grid.
      list.add(tag6);
      list.add(tag5);
      return  list;
  }
    public static List<UserData> getUserJob(){
        List<UserData> list = new ArrayList<>();
        // Codes follow list position, so the entry at index 0 has code 1 and the entry at index 4
        // has code 5.
        UserData data1=new UserData("上班族",1);
        UserData data2=new UserData("个体户",2);
        UserData data3=new UserData("企业主",3);
        UserData data4=new UserData("自由职业",4);
        UserData data5=new UserData("学生",5);
        list.add(data1);
        list.add(data2);
        list.add(data3);
        list.add(data4);
        list.add(data5);
        return list;
    }
    public static List<UserData> getUserSr(){
        List<UserData> list = new ArrayList<>();
        // The seven monthly income brackets go from lowest to highest, with codes 1 to 7 in that
        // order.
        UserData data1=new UserData("2000元/月以下",1);
        UserData data2=new UserData("2000-5000元/月",2);
        UserData data3=new UserData("5000-8000元/月",3);
        UserData data4=new UserData("8000-10000元/月",4);
        UserData data5=new UserData("10000-15000元/月",5);
        UserData data6=new UserData("15000-20000元/月",6);
        UserData data7=new UserData("20000元/月以上",7);
        list.add(data1);
        list.add(data2);
        list.add(data3);
        list.add(data4);
        list.add(data5);
        list.add(data6);
        list.add(data7);
        return list;
    }
    public static List<UserData> getUserXyk(){
        List<UserData> list = new ArrayList<>();
        // This yes/no choice uses code 1 for "有" and code 2 for "无".
        UserData data1=new UserData("有",1);
        UserData data2=new UserData("无",2);
        list.add(data1);
        list.add(data2);
        return list;
    }
}
