package com.example.carmap.adapter;

/**
 * AccountFragment declares a field of this type and never uses it.
 */
public class OrderAdapter {
}
