/*
 * Holds a response with an int code, a msg string and a data object. data carries one ItemBean and
 * two lists, item1 and item2, whose entries share most of their fields. The two entry types differ
 * in their identifiers: Item1Bean has id, an int couponTemplateId and a local isSelect flag, while
 * Item2Bean has couponid and a String couponTemplateId. All members are plain getter/setter state
 * with no validation, so unset ints stay 0, doubles stay 0.0, and objects and lists stay null.
 */
package com.torlador.app.view.product.bean;

import java.util.List;

public class GetCouponBean {

    /**
     * Nothing in this class interprets code; it is only stored next to msg and data.
     */
    private int code;
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so instances can be created without an enclosing GetCouponBean.
     */
    public static class DataBean {

        /**
         * item is a single object, unlike item1 and item2, which are lists; both lists stay null,
         * not empty, until they are set.
         */
        private ItemBean item;
        private List<Item1Bean> item1;
        private List<Item2Bean> item2;

        public ItemBean getItem() {
            return item;
        }

        public void setItem(ItemBean item) {
            this.item = item;
        }

        public List<Item1Bean> getItem1() {
            return item1;
        }

        public void setItem1(List<Item1Bean> item1) {
            this.item1 = item1;
        }

        public List<Item2Bean> getItem2() {
            return item2;
        }

        public void setItem2(List<Item2Bean> item2) {
            this.item2 = item2;
        }

        /**
         * IsReceive and Coupons are both kept as raw strings; nothing here parses or checks them.
         */
        public static class ItemBean {

            private String IsReceive;
            private String Coupons;

            public String getIsReceive() {
                return IsReceive;
            }

            public void setIsReceive(String IsReceive) {
                this.IsReceive = IsReceive;
            }

            public String getCoupons() {
                return Coupons;
            }

            public void setCoupons(String Coupons) {
                this.Coupons = Coupons;
            }
        }


        /**
         * Same shape as Item1Bean except for the identifiers: couponid instead of id,
         * couponTemplateId as a String, and no selection flag, so moving data between the two
         * types means converting the template id.
         */
        public static class Item2Bean {

            private String ColorImg;
            private String ColorValue;
            private String Condition;
            private String DiscountTypeName;
            /**
             * Amount is a double that defaults to 0.0, while DiscountAmount below is a String that
             * defaults to null.
             */
            private double Amount;
            private String DiscountAmount;
            private String Name;
            private String DateStart;
            private String DateEnd;
            /**
             * State is an int, so a missing value reads as 0 and looks the same as an explicit 0.
             */
            private int State;
            private String ReceiveMsg;
            private int couponid;
            private int discountid;
            private String ShopIds;
            private String ShopCateIds;
            /**
             * Typed String here but int in Item1Bean, so an unset value is null here and 0 there.
             */
            private String couponTemplateId;

            public String getCouponTemplateId() {
                return couponTemplateId;
            }

            public void setCouponTemplateId(String couponTemplateId) {
                this.couponTemplateId = couponTemplateId;
            }

            public String getCondition() {
                return Condition;
            }

            /**
             * The parameter is lower-case while the field is capitalised, so the bare name
             * Condition refers to the field and no this. is needed; setAmount, setDiscountAmount
             * and setSummary work the same way.
             */
            public void setCondition(String condition) {
                Condition = condition;
            }

            public int getDiscountid() {
                return discountid;
            }

            public void setDiscountid(int discountid) {
                this.discountid = discountid;
            }

            public int getCouponid() {
                return couponid;
            }

            public void setCouponid(int couponid) {
                this.couponid = couponid;
            }

            public double getAmount() {
                return Amount;
            }

            public void setAmount(double amount) {
                Amount = amount;
            }

            public String getDiscountAmount() {
                return DiscountAmount;
            }

            public void setDiscountAmount(String discountAmount) {
                DiscountAmount = discountAmount;
            }

            public String getColorImg() {
                return ColorImg;
            }

            /**
             * Here the parameter has the same name as the field, so this. is required; without it
             * the parameter would be assigned to itself and the field would stay unchanged.
             */
            public void setColorImg(String ColorImg) {
                this.ColorImg = ColorImg;
            }

            public String getColorValue() {
                return ColorValue;
            }

            public void setColorValue(String ColorValue) {
                this.ColorValue = ColorValue;
            }

            public String getDiscountTypeName() {
                return DiscountTypeName;
            }

            public void setDiscountTypeName(String DiscountTypeName) {
                this.DiscountTypeName = DiscountTypeName;
            }

            public String getName() {
                return Name;
            }

            public void setName(String Name) {
                this.Name = Name;
            }

            public String getDateStart() {
                return DateStart;
            }

            public void setDateStart(String DateStart) {
                this.DateStart = DateStart;
            }

            public String getDateEnd() {
                return DateEnd;
            }

            public void setDateEnd(String DateEnd) {
                this.DateEnd = DateEnd;
            }

            public int getState() {
                return State;
            }

            public void setState(int State) {
                this.State = State;
            }

            public String getReceiveMsg() {
                return ReceiveMsg;
            }

            public void setReceiveMsg(String ReceiveMsg) {
                this.ReceiveMsg = ReceiveMsg;
            }

            public String getShopIds() {
                return ShopIds;
            }

            public void setShopIds(String ShopIds) {
                this.ShopIds = ShopIds;
            }

            public String getShopCateIds() {
                return ShopCateIds;
            }

            public void setShopCateIds(String ShopCateIds) {
                this.ShopCateIds = ShopCateIds;
            }

            /**
             * Declared after the accessors; the position of a field in the class body does not
             * affect access, so Summary behaves like the other fields.
             */
            private String Summary;

            public String getSummary() {
                return Summary;
            }

            public void setSummary(String summary) {
                Summary = summary;
            }
        }

        /**
         * Entry type of the item1 list. Unlike Item2Bean, it carries a selection flag.
         */
        public static class Item1Bean {

            private String ColorImg;
            private String ColorValue;
            private String Condition;
            private String DiscountTypeName;
            private double Amount;
            private String DiscountAmount;
            private String Name;
            private String DateStart;
            private String DateEnd;
            private int State;
            private String ReceiveMsg;
            /**
             * A plain id, where Item2Bean has couponid.
             */
            private int id;
            private int discountid;
            private String ShopIds;
            private String ShopCateIds;
            /**
             * int here but String in Item2Bean.
             */
            private int couponTemplateId;

            /**
             * The only member with an explicit initialiser, so every new instance starts
             * unselected; its accessors are isSelect and setSelect rather than get/set pairs.
             */
            private boolean isSelect = false;

            public int getCouponTemplateId() {
                return couponTemplateId;
            }

            public void setCouponTemplateId(int couponTemplateId) {
                this.couponTemplateId = couponTemplateId;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCondition() {
                return Condition;
            }

            public void setCondition(String condition) {
                Condition = condition;
            }

            /**
             * The method shares the field's name; Java keeps fields and methods in separate
             * namespaces, so this compiles and just returns the flag.
             */
            public boolean isSelect() {
                return isSelect;
            }

            /**
             * The parameter is named select, so the bare isSelect resolves to the field.
             */
            public void setSelect(boolean select) {
                isSelect = select;
            }

            public int getDiscountid() {
                return discountid;
            }

            public void setDiscountid(int discountid) {
                this.discountid = discountid;
            }

            public double getAmount() {
                return Amount;
            }

            public void setAmount(double amount) {
                Amount = amount;
            }

            public String getDiscountAmount() {
                return DiscountAmount;
            }

            public void setDiscountAmount(String discountAmount) {
                DiscountAmount = discountAmount;
            }

            public String getColorImg() {
                return ColorImg;
            }

            public void setColorImg(String ColorImg) {
                this.ColorImg = ColorImg;
            }

            public String getColorValue() {
                return ColorValue;
            }

            public void setColorValue(String ColorValue) {
                this.ColorValue = ColorValue;
            }

            public String getDiscountTypeName() {
                return DiscountTypeName;
            }

            public void setDiscountTypeName(String DiscountTypeName) {
                this.DiscountTypeName = DiscountTypeName;
            }

            public String getName() {
                return Name;
            }

            public void setName(String Name) {
                this.Name = Name;
            }

            public String getDateStart() {
                return DateStart;
            }

            public void setDateStart(String DateStart) {
                this.DateStart = DateStart;
            }

            public String getDateEnd() {
                return DateEnd;
            }

            public void setDateEnd(String DateEnd) {
                this.DateEnd = DateEnd;
            }

            public int getState() {
                return State;
            }

            public void setState(int State) {
                this.State = State;
            }

            public String getReceiveMsg() {
                return ReceiveMsg;
            }

            public void setReceiveMsg(String ReceiveMsg) {
                this.ReceiveMsg = ReceiveMsg;
            }

            public String getShopIds() {
                return ShopIds;
            }

            public void setShopIds(String ShopIds) {
                this.ShopIds = ShopIds;
            }

            public String getShopCateIds() {
                return ShopCateIds;
            }

            public void setShopCateIds(String ShopCateIds) {
                this.ShopCateIds = ShopCateIds;
            }

            /**
             * Declared after the accessors, as in Item2Bean, with the same effect as any other
             * field.
             */
            private String Summary;

            public String getSummary() {
                return Summary;
            }

            public void setSummary(String summary) {
                Summary = summary;
            }
        }
    }
}
