package com.pelvemex.oms;

import com.google.common.annotations.VisibleForTesting;

/**
 * This defines a single filtering constraint required for filtering logic used with the StorageObjectManager's getStorageObject operation
 */
public class FilterConstraint {

    /**
     * Operator applied between the named property and propertyValue; IN and NOT_IN take a List as
     * the value.
     */
    public enum ComparisonOperator {
        EQUALS,
        NOT_EQUALS,
        GREATER_THAN,
        GREATER_THAN_EQUALS,
        LESS_THAN,
        LESS_THAN_EQUALS,
        CONTAINS,
        NOT_CONTAINS,
        IN,
        NOT_IN
    }

    private String propertyname;
    private Object propertyValue;
    private ComparisonOperator comparisonOp;

    /**
     * Constructor defining the filtering criterion.
     * @param propertyname  The StorageObject property being evaluated
     * @param propertyValue The value that the StorageObject property is being compared against. Can
     *                      be an Object, and in the case of IN and NOT_IN comparison operators it can
     *                      be a List<Object> value.
     * @param compOp        {@link ComparisonOperator} defining the comparison operation. EQUALS, NOT_IN, GREATER_THAN, etc
     */
    public FilterConstraint(String propertyname, Object propertyValue, ComparisonOperator compOp) {
        // Values are stored as given; nothing here checks for nulls or that the value's shape
        // suits the operator.
        this.propertyname = propertyname;
        this.propertyValue = propertyValue;
        this.comparisonOp = compOp;
    }

    /**
     * Default constructor. Mainly used in tests.
     */
    @VisibleForTesting
    public FilterConstraint() {
        // required default constructor
    }

    public String getPropertyname() {
        return propertyname;
    }

    public void setPropertyname(String propertyname) {
        this.propertyname = propertyname;
    }

    /**
     * The with* methods change this instance and return it for chaining; they never make a copy.
     */
    public FilterConstraint withPropertyname(String propertyname) {
        setPropertyname(propertyname);
        return this;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(Object propertyValue) {
        this.propertyValue = propertyValue;
    }

    public FilterConstraint withPropertyValue(Object propertyValue) {
        setPropertyValue(propertyValue);
        return this;
    }

    public ComparisonOperator getComparisonOp() {
        return comparisonOp;
    }

    public void setComparisonOp(ComparisonOperator comparisonOp) {
        this.comparisonOp = comparisonOp;
    }

    public FilterConstraint withComparisonOp(ComparisonOperator comparisonOp) {
        setComparisonOp(comparisonOp);
        return this;
    }
}
