package com.soldelin.androidpayment.google.iabadapter;

import java.util.List;

/**
 * Delegate Interface for IabProductRequestTask
 *
 */
public interface IGIabProductRequestTaskDelegate {

    /**
     * Indicates a successful request. receives a JSON
     * representation of the product including information like
     * locale, price, description and product icon.
     *
     * @param productDetails a list of strings. each string represents one product in JSON Format
     */
    void productRequestTaskDelegateDidRetrieveValidProducts(List<String> productDetails);

    /**
     * Indicates an error during request.
     * @param error An error string describing the error.
     */
    void productRequestTaskDelegateDidFailWithError(String error);
}
