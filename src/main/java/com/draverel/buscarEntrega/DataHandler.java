/*
 * Declares DataHandler, a package-private class with no members.
 */
package com.draverel.buscarEntrega;

class DataHandler {}
