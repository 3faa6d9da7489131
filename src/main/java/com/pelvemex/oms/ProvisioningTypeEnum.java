package com.pelvemex.oms;

/**
 * Enumeration of types of provisioning that can be applied to VMDKs.
 */
public enum ProvisioningTypeEnum {

    THIN("thin"),
    THICK("thick");

    private final String value;

    ProvisioningTypeEnum(String v) {
            value = v;
    }

    /**
     * Lower-case string form, for example THIN gives "thin".
     */
    public String value() {
        return value;
    }
}
