/*
 * Holds a spin quantity and unit, turning the unit string into an enum value.
 */
package com.meldavo.models;

public class SpinResult {
    
    public enum SpinResultEnum {
        PrizeWheelUnitUnknown,
        PrizeWheelUnitEntries,
        PrizeWheelUnitSpins,
        PrizeWheelUnitMultiplier
    }

    private int mnQuantity;
    private SpinResultEnum msUnit;

    public int getQuantity() {
        return mnQuantity;
    }
    public void setQuantity(int i) {
        mnQuantity = i;
    }

    public SpinResultEnum getUnit() {
        return msUnit;
    }
    /**
     * Matches case-insensitively, so "spins" gives PrizeWheelUnitSpins and any other text gives
     * PrizeWheelUnitUnknown; s must not be null, and getUnit returns null until this is called.
     */
    public void setUnit(String s) {
        if (s.equalsIgnoreCase("ENTRIES")) {
            msUnit = SpinResultEnum.PrizeWheelUnitEntries;
        }
        else if (s.equalsIgnoreCase("SPINS")) {
            msUnit = SpinResultEnum.PrizeWheelUnitSpins;
        }
        else if (s.equalsIgnoreCase("MULTIPLIER")) {
            msUnit = SpinResultEnum.PrizeWheelUnitMultiplier;
        }
        else {
            msUnit = SpinResultEnum.PrizeWheelUnitUnknown;
        }
    }

}
