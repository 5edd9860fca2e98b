/*
 * Wraps a product identifier of the form game_amount_..., checked once at construction and split
 * again on each read. An optional suffix is appended only by toStringIncludingSuffix.
 */
package com.soldelin.androidpayment;

/**
 *  Manage product identifier informations.
 *  Format: IDENTIFIER SHOULD COMPLAIN TO {GAME}_{PREMIUM_AMOUNT_TO_PURCHASE}_.*
 */

public class IGProductIdentifier {

    private String productIdentifier;

    private String suffix;

    /**
     * Strings with fewer than two underscore parts are rejected. split drops trailing empty parts,
     * so "gold_" fails while "gold_100" passes.
     */
    public IGProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
        String[] separated = productIdentifier.split("_");
        if (separated.length < 2) {
            throw new IllegalArgumentException("The productIdentifier needs to match {game}_{amounOfPremium}_*");
        }
    }

    public String getGameIdentifier() {
        return this.productIdentifier.split("_")[0];
    }

    /**
     * Parses the second part, so "gold_100_x" gives 100, while non-numeric text such as "gold_big"
     * throws NumberFormatException.
     */
    public int getNumberOfPremiumToPurchase() {
        String numberOfPremiumToPurchaseString =  this.productIdentifier.split("_")[1];
        return new Integer(numberOfPremiumToPurchaseString);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String toString() {
        return this.productIdentifier;
    }

    /**
     * With the suffix "abc", "gold_100" becomes "gold_100;abc".
     */
    public String toStringIncludingSuffix() {
        String identifier = this.toString();
        if (this.suffix != null) {
            identifier = String.format("%s;%s", identifier, this.suffix);
        }

        return identifier;
    }
}
