/*
 * Mutable holder for three strings (an id, a parameter value and an open type) with getters,
 * setters and a toString for logging.
 */
package com.jalrevio.runtime.model.bean;

public class LaunchIntentBean {
    /**
     * The fields are public as well as having accessors, so callers can write them directly and
     * bypass the setters.
     */
    public String id;
    public String parameterValue;
    public String openType;

    public String getId() {
        return id;
    }

    public String getOpenType() {
        return openType;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    @Override public String toString() {
        // Quotes id and parameterValue but prints openType bare, so a null id shows as id='null'
        // while a null openType shows as openType=null.
        return "LaunchIntentBean{" +
                "id='" + id + '\'' +
                ", parameterValue='" + parameterValue + '\'' +
                ", openType=" + openType +
                '}';
    }
}
