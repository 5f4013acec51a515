/*
 * Holds one search hit: its type code and id, name, type label, the parent it belongs to, and an
 * optional ComplexObject attached later. getName and getParentDesc shorten text for display, while
 * the other getters return the raw values.
 */
package com.alnora.gzhgspb.total.model;

import com.alnora.gzhgspb.data.ComplexObject;

import java.io.Serializable;

public class SearchResultObject implements Serializable {
    private static final long serialVersionUID = -4741767417949664186L;
    private int type;
    private int id;
    private String name;
    private String typeName;
    private int parent_id;
    private int parent_type;
    private String parentName;
    
    /**
     * Null until setComplex is called.
     */
    private ComplexObject complex = null;
    
    public SearchResultObject(int type, int id, String name, String typeName, int parent_id, int parent_type, String parentName) {
        super();
        this.type = type;
        this.id = id;
        this.name = name;
        this.typeName = typeName;
        this.parent_id = parent_id;
        this.parent_type = parent_type;
        this.parentName = parentName;
    }
    public int getType() {
        return type;
    }
    public int getId() {
        return id;
    }
    public String getName() {
        // Names over 15 characters are cut to 15 plus "..", e.g. a 20-character name comes back as
        // 17 characters; names of 15 or fewer are returned whole.
        return name.length() > 15 ? name.substring(0, 15) + ".." : name;
    }
    public String getParentDesc() {
        String result = parentName + typeName;
        // Shortened only when the combined text exceeds 10 characters and the parent name exceeds
        // 6: a parent of 8 characters plus a type of 4 gives 12, so the parent is cut to 6 plus
        // ".." before the type; the type label is never cut.
        if (result.length() > 10 && parentName.length() > 6) {
            result = parentName.substring(0, 6) + ".." + typeName;
        }
        return result;
    }
    public String getTypeName() {
        return typeName;
    }
    public int getParent_id() {
        return parent_id;
    }
    public int getParent_type() {
        return parent_type;
    }
    public String getParentName() {
        return parentName;
    }
    
    public ComplexObject getComplex()
    {
        return complex;
    }
    
    public void setComplex(ComplexObject complex)
    {
        this.complex = complex;
    }

}
