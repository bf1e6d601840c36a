/*
 * Holds the membership page in levels: VipBean wraps one DataBean carrying the member flag, texts,
 * links and three lists, of exclusive banners, privilege groups with their items, and products.
 * Every class only stores and returns values through getters and setters, with no checks or
 * copies; numbers read 0, booleans false and texts and lists null until set. Products reuse
 * ProcessingLabelBean from the product package but define their own PropertiesBean and
 * DiscountsBean.
 */
package com.torlador.app.view.user.bean;

import com.torlador.app.view.product.bean.ProcessingLabelBean;
import java.util.List;

/** The membership page, read with Gson. */
public class VipBean {
    /**
     * Null until set; check it before reading any member field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Read through isIsVIP(), which JavaBeans naming maps to a property called isVIP, so the
         * field name and its reader must stay in step; false until set.
         */
        private boolean isVIP;
        private String words;
        private String treatyUrl;
        private String vipDetailUrl;
        /**
         * amount is text, kept as given with no parsing, so code that adds or compares it must
         * parse it first, e.g. "99.00" becomes 99.0.
         */
        private String amount;
        /**
         * vipConfigId reads 0 until set, so a 0 cannot be told apart from a missing value here.
         */
        private int vipConfigId;
        /**
         * The three lists are independent; nothing here ties an exclusive banner, a privilege
         * group or a product to one another.
         */
        private List<ExclusiveBean> exclusive;
        /**
         * privilege nests a second level: each group carries its own items list, so a full walk
         * over it takes two loops, each needing a null check.
         */
        private List<PrivilegeBean> privilege;
        private List<ProductsBean> products;

        public boolean isIsVIP() {
            return isVIP;
        }

        public void setIsVIP(boolean isVIP) {
            this.isVIP = isVIP;
        }

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }

        public String getTreatyUrl() {
            return treatyUrl;
        }

        public void setTreatyUrl(String treatyUrl) {
            this.treatyUrl = treatyUrl;
        }

        public String getVipDetailUrl() {
            return vipDetailUrl;
        }

        public void setVipDetailUrl(String vipDetailUrl) {
            this.vipDetailUrl = vipDetailUrl;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public int getVipConfigId() {
            return vipConfigId;
        }

        public void setVipConfigId(int vipConfigId) {
            this.vipConfigId = vipConfigId;
        }

        public List<ExclusiveBean> getExclusive() {
            return exclusive;
        }

        public void setExclusive(List<ExclusiveBean> exclusive) {
            this.exclusive = exclusive;
        }

        public List<PrivilegeBean> getPrivilege() {
            return privilege;
        }

        public void setPrivilege(List<PrivilegeBean> privilege) {
            this.privilege = privilege;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        public void setProducts(List<ProductsBean> products) {
            this.products = products;
        }

        /**
         * One banner: an image, the link it leads to and a title, all text kept as given.
         */
        public static class ExclusiveBean {
            private String imgUrl;
            private String linkUrl;
            private String title;

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public void setLinkUrl(String linkUrl) {
                this.linkUrl = linkUrl;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * A privilege group: a name over a list of entries in the order given; items is null, not
         * empty, when it was never set.
         */
        public static class PrivilegeBean {
            private String groupName;
            private List<ItemsBean> items;

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public void setItems(List<ItemsBean> items) {
                this.items = items;
            }

            /**
             * One privilege entry: five texts, each kept as given with no checks.
             */
            public static class ItemsBean {
                private String iconUrl;
                /**
                 * Despite the is prefix this is a String, not a boolean, read with
                 * getIsNewImgUrl().
                 */
                private String isNewImgUrl;
                private String linkUrl;
                private String title;
                private String smallTitle;

                public String getIconUrl() {
                    return iconUrl;
                }

                public void setIconUrl(String iconUrl) {
                    this.iconUrl = iconUrl;
                }

                public String getIsNewImgUrl() {
                    return isNewImgUrl;
                }

                public void setIsNewImgUrl(String isNewImgUrl) {
                    this.isNewImgUrl = isNewImgUrl;
                }

                public String getLinkUrl() {
                    return linkUrl;
                }

                public void setLinkUrl(String linkUrl) {
                    this.linkUrl = linkUrl;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getSmallTitle() {
                    return smallTitle;
                }

                public void setSmallTitle(String smallTitle) {
                    this.smallTitle = smallTitle;
                }
            }
        }

        /**
         * One product on the membership page, with three prices as doubles: vipPrice, price and
         * originalPrice; nothing here orders or checks them, so vipPrice is not bound to be the
         * lowest.
         */
        public static class ProductsBean {
            private int id;
            private String name;
            private String nameUnit;
            private String coverUrl;
            /**
             * Differences between prices are plain double arithmetic, e.g. a price of 10.0 less a
             * vipPrice of 8.8 gives 1.1999999999999993, so round before display.
             */
            private double vipPrice;
            private double originalPrice;
            private double price;
            /**
             * vipWords is text kept as given; nothing here builds it from the prices.
             */
            private String vipWords;
            private int quantity;
            /**
             * maxWeight is a double and isStepByMaxWeight an int; nothing here checks either, and
             * 0 is what a missing value reads as.
             */
            private double maxWeight;
            private String unit;
            private String machiningTags;
            private int isStepByMaxWeight;
            private String defaultMachiningTag;
            /**
             * properties is a nested object holding only specification, where SimilarBean keeps
             * specification flat on the item; code moving data between the two must reach one
             * level deeper here.
             */
            private PropertiesBean properties;
            private List<ProcessingLabelBean> ps;
            /**
             * Each discount here holds only discounttypename, all lower case, so that field name
             * and its accessors must change together.
             */
            private List<DiscountsBean> discounts;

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

            public String getNameUnit() {
                return nameUnit;
            }

            public void setNameUnit(String nameUnit) {
                this.nameUnit = nameUnit;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public void setCoverUrl(String coverUrl) {
                this.coverUrl = coverUrl;
            }

            public double getVipPrice() {
                return vipPrice;
            }

            public void setVipPrice(double vipPrice) {
                this.vipPrice = vipPrice;
            }

            public double getOriginalPrice() {
                return originalPrice;
            }

            public void setOriginalPrice(double originalPrice) {
                this.originalPrice = originalPrice;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public String getVipWords() {
                return vipWords;
            }

            public void setVipWords(String vipWords) {
                this.vipWords = vipWords;
            }

            public int getQuantity() {
                return quantity;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            public double getMaxWeight() {
                return maxWeight;
            }

            public void setMaxWeight(double maxWeight) {
                this.maxWeight = maxWeight;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public String getMachiningTags() {
                return machiningTags;
            }

            public void setMachiningTags(String machiningTags) {
                this.machiningTags = machiningTags;
            }

            public int getIsStepByMaxWeight() {
                return isStepByMaxWeight;
            }

            public void setIsStepByMaxWeight(int isStepByMaxWeight) {
                this.isStepByMaxWeight = isStepByMaxWeight;
            }

            public String getDefaultMachiningTag() {
                return defaultMachiningTag;
            }

            public void setDefaultMachiningTag(String defaultMachiningTag) {
                this.defaultMachiningTag = defaultMachiningTag;
            }

            public PropertiesBean getProperties() {
                return properties;
            }

            public void setProperties(PropertiesBean properties) {
                this.properties = properties;
            }

            public List<ProcessingLabelBean> getPs() {
                return ps;
            }

            public void setPs(List<ProcessingLabelBean> ps) {
                this.ps = ps;
            }

            public List<DiscountsBean> getDiscounts() {
                return discounts;
            }

            public void setDiscounts(List<DiscountsBean> discounts) {
                this.discounts = discounts;
            }

            /**
             * Wraps one specification text; properties itself is null when not set, so check it
             * before reading this.
             */
            public static class PropertiesBean {
                private String specification;

                public String getSpecification() {
                    return specification;
                }

                public void setSpecification(String specification) {
                    this.specification = specification;
                }
            }

            public static class DiscountsBean {
                private String discounttypename;

                public String getDiscounttypename() {
                    return discounttypename;
                }

                public void setDiscounttypename(String discounttypename) {
                    this.discounttypename = discounttypename;
                }
            }
        }
    }
}
