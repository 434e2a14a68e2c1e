/*
 * Marker interface with no methods; implementing it adds no behaviour by itself.
 */
package com.jalvivia.android;

public interface JSONSerializable {
}
