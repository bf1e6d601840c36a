/*
 * Holds one second-level category entry as a serializable bean: id, name, icon, a link type and
 * link URL, the parent category id, and a list of child entries of the nested SubCategories type.
 * The nested type repeats the same fields but holds its own sub-categories as a single String
 * rather than a list, so the tree stops one level below this class. Both levels carry a selected
 * flag that is separate from the other data and starts false.
 */
package com.torlador.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization works end to end because the nested SubCategories class is Serializable too;
 * writing this object would fail if the list held elements that are not serializable.
 */
public class NewSecondCateBean implements Serializable {
    private int Id;
    private String Name;
    private String Icon;
    private int linktype;
    private String linkurl;
    private int CategoryId;
    /**
     * The field has the same name as the nested type; Java keeps type names and variable names
     * apart, so List<SubCategories> still refers to the nested class here.
     */
    private List<SubCategories> SubCategories;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    /**
     * Starts false for every new instance and changes only through setSelected.
     */
    private boolean selected = false;

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getId() {
        return Id;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public String getIcon() {
        return Icon;
    }

    public void setLinktype(int linktype) {
        this.linktype = linktype;
    }

    public int getLinktype() {
        return linktype;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setCategoryId(int categoryId) {
        this.CategoryId = categoryId;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getSubCategories.
     */
    public void setSubCategories(List<SubCategories> subCategories) {
        this.SubCategories = subCategories;
    }

    public List<SubCategories> getSubCategories() {
        return SubCategories;
    }


    public static  class SubCategories implements Serializable {
        private int Id;
        private String Name;
        private String Icon;
        private int linktype;
        private String linkurl;
        private int CategoryId;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        private boolean selected = false;
        private String SubCategories;

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getId() {
            return Id;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getName() {
            return Name;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getIcon() {
            return Icon;
        }

        public void setLinktype(int linktype) {
            this.linktype = linktype;
        }

        public int getLinktype() {
            return linktype;
        }

        public void setLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public void setCategoryId(int categoryId) {
            this.CategoryId = categoryId;
        }

        public int getCategoryId() {
            return CategoryId;
        }

        public void setSubCategories(String SubCategories) {
            this.SubCategories = SubCategories;
        }

        public String getSubCategories() {
            return SubCategories;
        }
    }
}
