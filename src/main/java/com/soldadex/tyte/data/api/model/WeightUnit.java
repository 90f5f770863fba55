/*
 * Units in which a user's weight can be given, kept in UserData.weightUnit.
 */
package com.soldadex.tyte.data.api.model;

public enum WeightUnit {
    KILOGRAM,
    POUNDS,
    STONEPOUNDS
}
