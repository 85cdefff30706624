/*
 * Declares an empty package-private class with no fields or methods.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

class EmptyAction {
}
