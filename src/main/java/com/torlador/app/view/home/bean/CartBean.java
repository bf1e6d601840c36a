/*
 * Holds the cart as plain data: a CartBean wraps one DataBean, which holds its SectionsBean list,
 * gift shops, CollectOrdersBean bar and cart-wide totals. Each SectionsBean holds ItemsBean
 * products, and each product holds DiscountBean entries and GiftBean add-ons, where GiftBean is
 * itself an ItemsBean. No method computes anything: each getter returns its field as stored and
 * each setter overwrites it, so no call order is needed and no total is kept in step with the
 * items. A field the data never sets keeps its Java default: null for strings and lists, 0 or 0.0
 * for numbers, false for flags.
 */
package com.torlador.app.view.home.bean;

import com.torlador.app.view.order.bean.PackageTimeBean;
import com.torlador.app.view.product.bean.LabelBean;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import java.io.Serializable;
import java.util.List;

/**
 * Cart data from the server (Request.getCartData), read with Gson: field names are the JSON keys.
 */
public class CartBean {
    /**
     * Stays null until set, so getData returns null when the data has no entry for it and callers
     * must check before reading totals or sections.
     */
    private DataBean data;

    /**
     * Returns the stored object itself, so a change made through it is seen by every holder of
     * this CartBean.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** The whole cart: shop sections, gift shops, the add-on bar and the totals. */
    public static class DataBean {
        /**
         * The top-level list of SectionsBean; SectionsBean also has a field called sections, but
         * that one is a List of ItemsBean.DiscountBean, so the two must not be confused when
         * reading or renaming.
         */
        private List<SectionsBean> sections;
        /**
         * Null, not an empty list, when the data carries no gift shops, so callers test for null
         * before size.
         */
        private List<GiftDialogBean> gift;
        /**
         * Typed as CollectOrdersBean; renaming this field changes which key fills it, since the
         * getter and setter names play no part in the mapping.
         */
        private CollectOrdersBean feetips;
        /**
         * The money values cheap, realAmount and amount are doubles with no rounding here; all
         * three default to 0.0 when absent.
         */
        private double cheap;
        private double realAmount;
        private double amount;
        /**
         * The counts quantity, totalQuantity and kindCount are independent fields; changing an
         * item's quantity or selected flag updates none of them, so they change only by a setter
         * or by new data.
         */
        private int quantity;
        /**
         * Not derived from the items' selected flags: setting every item's selected to true leaves
         * this false until it is set itself.
         */
        private boolean allSelected;
        private int totalQuantity;
        private int kindCount;
        /**
         * A free text value shown as given; null when absent.
         */
        private String freightDescription;

        /**
         * Returns the live list, not a copy: adding or removing through it changes this DataBean.
         */
        public List<SectionsBean> getSections() {
            return sections;
        }

        /**
         * Stores the given list reference without copying, so later changes to that list show up
         * here.
         */
        public void setSections(List<SectionsBean> sections) {
            this.sections = sections;
        }

        public List<GiftDialogBean> getGift() {
            return gift;
        }

        public void setGift(List<GiftDialogBean> gift) {
            this.gift = gift;
        }

        public CollectOrdersBean getFeetips() {
            return feetips;
        }

        public void setFeetips(CollectOrdersBean feetips) {
            this.feetips = feetips;
        }

        public double getCheap() {
            return cheap;
        }

        public void setCheap(double cheap) {
            this.cheap = cheap;
        }

        public double getRealAmount() {
            return realAmount;
        }

        public void setRealAmount(double realAmount) {
            this.realAmount = realAmount;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public boolean isAllSelected() {
            return allSelected;
        }

        public void setAllSelected(boolean allSelected) {
            this.allSelected = allSelected;
        }

        public int getTotalQuantity() {
            return totalQuantity;
        }

        public void setTotalQuantity(int totalQuantity) {
            this.totalQuantity = totalQuantity;
        }

        public int getKindCount() {
            return kindCount;
        }

        public void setKindCount(int kindCount) {
            this.kindCount = kindCount;
        }

        public String getFreightDescription() {
            return freightDescription;
        }

        public void setFreightDescription(String freightDescription) {
            this.freightDescription = freightDescription;
        }

        /** A shop that hands out a gift, offered in the cart's gift dialog. */
        public static class GiftDialogBean {
            /**
             * Holds a link for the gift shop as a plain string; nothing here checks it is
             * non-empty.
             */
            private String giftShopUrl;
            private String shopName;
            /**
             * giftshopId and shopId are two separate ints; the class keeps no link between them,
             * and both are 0 when absent.
             */
            private int giftshopId;
            private int shopId;

            public String getGiftShopUrl() {
                return giftShopUrl;
            }

            public void setGiftShopUrl(String giftShopUrl) {
                this.giftShopUrl = giftShopUrl;
            }

            public String getShopName() {
                return shopName;
            }

            public void setShopName(String shopName) {
                this.shopName = shopName;
            }

            public int getGiftshopId() {
                return giftshopId;
            }

            public void setGiftshopId(int giftshopId) {
                this.giftshopId = giftshopId;
            }

            public int getShopId() {
                return shopId;
            }

            public void setShopId(int shopId) {
                this.shopId = shopId;
            }
        }

        /** The "凑单" (add-on) bar: a tip and the products that would reach the next discount. */
        public static class CollectOrdersBean {
            /**
             * An int rather than a boolean, kept exactly as received; this class gives its values
             * no meaning.
             */
            private int isDisPlay;
            private String tips;
            /**
             * PlateItemModel is used without an import, so it resolves to the type of that name in
             * this same package.
             */
            private List<PlateItemModel> productlist;
            /**
             * A separate copy from SectionsBean.requireAmountTips; setting one never changes the
             * other.
             */
            private String requireAmountTips;

            public int getIsDisPlay() {
                return isDisPlay;
            }

            public void setIsDisPlay(int isDisPlay) {
                this.isDisPlay = isDisPlay;
            }

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public List<PlateItemModel> getProductlist() {
                return productlist;
            }

            public void setProductlist(List<PlateItemModel> productlist) {
                this.productlist = productlist;
            }

            public String getRequireAmountTips() {
                return requireAmountTips;
            }

            public void setRequireAmountTips(String requireAmountTips) {
                this.requireAmountTips = requireAmountTips;
            }
        }

        /**
         * One section of the cart: the products under one discount (id 0 = none, -1 = undeliverable).
         */
        public static class SectionsBean {
            /**
             * Defaults to 0 when absent, which is the same value as an explicit 0, so the two
             * cannot be told apart after reading.
             */
            private int id;
            /**
             * The products of this section; null when absent, so iterate only after a null check.
             */
            private List<ItemsBean> items;
            private String tag;
            private String goButtonText;
            /**
             * Independent of GiftBean.discountKey; the names match but they are fields of
             * different classes.
             */
            private String discountKey;
            /**
             * accord is false both when the data says false and when it leaves it out.
             */
            private boolean accord;
            /**
             * dcid is an int separate from id; the class does not relate the two.
             */
            private int dcid;
            private String name;
            /**
             * Defaults to 0 when absent; nothing here enforces it against the size of items or any
             * quantity.
             */
            private int limitedNumber;
            private String requireAmountTips;
            private boolean supportAllProducts;
            private String styleName;
            /**
             * A List of ItemsBean.DiscountBean, not of SectionsBean, despite sharing the name
             * sections with DataBean.
             */
            private List<ItemsBean.DiscountBean> sections;
            private String discountName;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public void setItems(List<ItemsBean> items) {
                this.items = items;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getGoButtonText() {
                return goButtonText;
            }

            public void setGoButtonText(String goButtonText) {
                this.goButtonText = goButtonText;
            }

            public String getDiscountKey() {
                return discountKey;
            }

            public void setDiscountKey(String discountKey) {
                this.discountKey = discountKey;
            }

            public boolean isAccord() {
                return accord;
            }

            public void setAccord(boolean accord) {
                this.accord = accord;
            }

            public int getDcid() {
                return dcid;
            }

            public void setDcid(int dcid) {
                this.dcid = dcid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getLimitedNumber() {
                return limitedNumber;
            }

            public void setLimitedNumber(int limitedNumber) {
                this.limitedNumber = limitedNumber;
            }

            public String getRequireAmountTips() {
                return requireAmountTips;
            }

            public void setRequireAmountTips(String requireAmountTips) {
                this.requireAmountTips = requireAmountTips;
            }

            public boolean isSupportAllProducts() {
                return supportAllProducts;
            }

            public void setSupportAllProducts(boolean supportAllProducts) {
                this.supportAllProducts = supportAllProducts;
            }

            public String getStyleName() {
                return styleName;
            }

            public void setStyleName(String styleName) {
                this.styleName = styleName;
            }

            /**
             * Returns the DiscountBean list itself; its entries are the same objects a caller may
             * mark selected.
             */
            public List<ItemsBean.DiscountBean> getSections() {
                return sections;
            }

            public void setSections(List<ItemsBean.DiscountBean> sections) {
                this.sections = sections;
            }

            public String getDiscountName() {
                return discountName;
            }

            public void setDiscountName(String discountName) {
                this.discountName = discountName;
            }

            /**
             * One cart product. Serializable: it travels in Intents (similarProd, shoppingProdList).
             * Fields after remarks are set by the app, not by the server.
             */
            public static class ItemsBean implements Serializable {
                /**
                 * id, productId, packageid and scid are four separate ints; none is derived from
                 * another, and each defaults to 0.
                 */
                private int id;
                private String name;
                private String coverUrl;
                private String specification;
                private String unit;
                /**
                 * canclick and selected are plain flags; selecting an item does not check
                 * canclick.
                 */
                private boolean canclick;
                private boolean selected;
                /**
                 * Stock and the quantity below are not compared here, so a quantity above
                 * stockquantity is stored as given.
                 */
                private int stockquantity;
                private String daySoldOutTitle;
                private boolean optional;
                private boolean isoffline;
                /**
                 * maxWeight is a double and isStepByMaxWeight an int flag kept as received; no
                 * weight step is applied in this class.
                 */
                private double maxWeight;
                private int isStepByMaxWeight;
                /**
                 * newPrice is text while price and originalPrice are doubles; nothing keeps
                 * newPrice in step with price.
                 */
                private String newPrice;
                private int quantity;
                /**
                 * No rounding or currency handling is done; the double is stored as read.
                 */
                private double price;
                private double originalPrice;
                /**
                 * The discounts this product may take; discountId and discountName below are
                 * separate and are not checked against this list or its selected flags.
                 */
                private List<DiscountBean> discounts;
                private String discountName;
                private int discountId;
                private int scid;
                /**
                 * Because GiftBean extends ItemsBean, each gift has its own additionals list too,
                 * so gifts can nest; serializing an item writes every nested gift with it.
                 */
                private List<GiftBean> additionals;
                private String deliverTimeDateStr;
                private String errorTips;
                private String machiningTags;
                private List<LabelBean> labels;
                private int shopId;
                private boolean removeConfirm;
                private int productId;
                private int packageid;
                /**
                 * ps is not transient, so Java serialization of this item includes it along with
                 * the other object fields.
                 */
                private ProcessingLabelBean ps;
                /**
                 * tagString and priceString are plain text fields; nothing here builds them from
                 * labels or price.
                 */
                private String tagString;
                private String priceString;
                /**
                 * remarks is a list while remark is a single string; the two are not linked.
                 */
                private List<String> remarks;
                /**
                 * Defaults to false; nothing in this class sets it.
                 */
                private boolean show;
                /**
                 * Not transient, so it is written along with the item when the item is
                 * Java-serialized.
                 */
                private PackageTimeBean.DataBean dataBean;
                /**
                 * selectTime, remark and inputVal stay null until set, so an item fresh from the
                 * data has none of them.
                 */
                private String selectTime;
                private String remark;
                private String inputVal;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getCoverUrl() {
                    return coverUrl;
                }

                public void setCoverUrl(String coverUrl) {
                    this.coverUrl = coverUrl;
                }

                public String getSpecification() {
                    return specification;
                }

                public void setSpecification(String specification) {
                    this.specification = specification;
                }

                public String getUnit() {
                    return unit;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                public boolean isCanclick() {
                    return canclick;
                }

                public void setCanclick(boolean canclick) {
                    this.canclick = canclick;
                }

                public boolean isSelected() {
                    return selected;
                }

                public void setSelected(boolean selected) {
                    this.selected = selected;
                }

                public int getStockquantity() {
                    return stockquantity;
                }

                public void setStockquantity(int stockquantity) {
                    this.stockquantity = stockquantity;
                }

                public String getDaySoldOutTitle() {
                    return daySoldOutTitle;
                }

                public void setDaySoldOutTitle(String daySoldOutTitle) {
                    this.daySoldOutTitle = daySoldOutTitle;
                }

                public boolean isOptional() {
                    return optional;
                }

                public void setOptional(boolean optional) {
                    this.optional = optional;
                }

                public boolean isIsoffline() {
                    return isoffline;
                }

                public void setIsoffline(boolean isoffline) {
                    this.isoffline = isoffline;
                }

                public double getMaxWeight() {
                    return maxWeight;
                }

                public void setMaxWeight(double maxWeight) {
                    this.maxWeight = maxWeight;
                }

                public int getIsStepByMaxWeight() {
                    return isStepByMaxWeight;
                }

                public void setIsStepByMaxWeight(int isStepByMaxWeight) {
                    this.isStepByMaxWeight = isStepByMaxWeight;
                }

                public String getNewPrice() {
                    return newPrice;
                }

                public void setNewPrice(String newPrice) {
                    this.newPrice = newPrice;
                }

                public int getQuantity() {
                    return quantity;
                }

                public void setQuantity(int quantity) {
                    this.quantity = quantity;
                }

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public double getOriginalPrice() {
                    return originalPrice;
                }

                public void setOriginalPrice(double originalPrice) {
                    this.originalPrice = originalPrice;
                }

                public List<DiscountBean> getDiscounts() {
                    return discounts;
                }

                public void setDiscounts(List<DiscountBean> discounts) {
                    this.discounts = discounts;
                }

                public String getDiscountName() {
                    return discountName;
                }

                public void setDiscountName(String discountName) {
                    this.discountName = discountName;
                }

                public int getDiscountId() {
                    return discountId;
                }

                public void setDiscountId(int discountId) {
                    this.discountId = discountId;
                }

                public int getScid() {
                    return scid;
                }

                public void setScid(int scid) {
                    this.scid = scid;
                }

                public List<GiftBean> getAdditionals() {
                    return additionals;
                }

                public void setAdditionals(List<GiftBean> additionals) {
                    this.additionals = additionals;
                }

                public String getDeliverTimeDateStr() {
                    return deliverTimeDateStr;
                }

                public void setDeliverTimeDateStr(String deliverTimeDateStr) {
                    this.deliverTimeDateStr = deliverTimeDateStr;
                }

                public String getErrorTips() {
                    return errorTips;
                }

                public void setErrorTips(String errorTips) {
                    this.errorTips = errorTips;
                }

                public String getMachiningTags() {
                    return machiningTags;
                }

                public void setMachiningTags(String machiningTags) {
                    this.machiningTags = machiningTags;
                }

                public List<LabelBean> getLabels() {
                    return labels;
                }

                public void setLabels(List<LabelBean> labels) {
                    this.labels = labels;
                }

                public int getShopId() {
                    return shopId;
                }

                public void setShopId(int shopId) {
                    this.shopId = shopId;
                }

                public boolean isRemoveConfirm() {
                    return removeConfirm;
                }

                public void setRemoveConfirm(boolean removeConfirm) {
                    this.removeConfirm = removeConfirm;
                }

                public int getProductId() {
                    return productId;
                }

                public void setProductId(int productId) {
                    this.productId = productId;
                }

                public int getPackageid() {
                    return packageid;
                }

                public void setPackageid(int packageid) {
                    this.packageid = packageid;
                }

                public ProcessingLabelBean getPs() {
                    return ps;
                }

                public void setPs(ProcessingLabelBean ps) {
                    this.ps = ps;
                }

                public String getTagString() {
                    return tagString;
                }

                public void setTagString(String tagString) {
                    this.tagString = tagString;
                }

                public String getPriceString() {
                    return priceString;
                }

                public void setPriceString(String priceString) {
                    this.priceString = priceString;
                }

                public List<String> getRemarks() {
                    return remarks;
                }

                public void setRemarks(List<String> remarks) {
                    this.remarks = remarks;
                }

                public boolean isShow() {
                    return show;
                }

                public void setShow(boolean show) {
                    this.show = show;
                }

                public PackageTimeBean.DataBean getDataBean() {
                    return dataBean;
                }

                public void setDataBean(PackageTimeBean.DataBean dataBean) {
                    this.dataBean = dataBean;
                }

                public String getSelectTime() {
                    return selectTime;
                }

                public void setSelectTime(String selectTime) {
                    this.selectTime = selectTime;
                }

                public String getRemark() {
                    return remark;
                }

                public void setRemark(String remark) {
                    this.remark = remark;
                }

                public String getInputVal() {
                    return inputVal;
                }

                public void setInputVal(String inputVal) {
                    this.inputVal = inputVal;
                }

                /** A discount the product can take part in. */
                public static class DiscountBean implements Serializable {
                    /**
                     * id defaults to 0 when absent.
                     */
                    private int id;
                    private String name;
                    /**
                     * Each DiscountBean holds its own selected flag; the class does not keep at
                     * most one selected per product.
                     */
                    private boolean selected;

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public boolean isSelected() {
                        return selected;
                    }

                    public void setSelected(boolean selected) {
                        this.selected = selected;
                    }
                }

                /**
                 * A gift or add-on line attached to a product; it is shown and ordered like one.
                 */
                public static class GiftBean extends ItemsBean {
                    /**
                     * GiftBean's only field beyond those of ItemsBean; a gift read from the data
                     * also gets every ItemsBean field.
                     */
                    private String discountKey;

                    /**
                     * Returns null when the gift's data has no discountKey.
                     */
                    public String getDiscountKey() {
                        return discountKey;
                    }

                    public void setDiscountKey(String discountKey) {
                        this.discountKey = discountKey;
                    }
                }
            }
        }
    }
}
