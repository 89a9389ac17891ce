package com.dratavia.kidreading.basic.net.http;

import retrofit2.Converter;

/**
 * Registered ahead of the Gson factory; no ApiService method needs a body type that Gson cannot
 * handle, so every type falls through to Gson.
 */
public class CustomConverterFactory extends Converter.Factory {
}
