/*
 * Holds one cached field's name, id, data type and value as strings, fixed at construction. The
 * constructor turns a name starting with either of two marker prefixes into null or the empty
 * string, and stores every other name as given.
 */
package com.tibco.tibrv.config;

public final class CachedField {
    private String fieldName;
    private String fieldId;
    private String dataType;
    private String value;

    CachedField(String name, String id, String type, String contents) {
        if (name != null && name.startsWith("<!-- null")) {
            fieldName = null;
        } else if (name != null && name.startsWith("<!-- empty")) {
            fieldName = "";
        } else {
            fieldName = name;
        }
        fieldId = id;
        dataType = type;
        value = contents;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getDataType() {
        return dataType;
    }

    public String getValue() {
        return value;
    }
}
