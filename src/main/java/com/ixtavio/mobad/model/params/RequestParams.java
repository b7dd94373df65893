package com.ixtavio.mobad.model.params;

/**
 * Parameters of an ad request, handed unchanged to the loader.
 */
public class RequestParams {
}
