/*
 * Package-private class with no fields, methods or behavior at all.
 */
package com.apptimize;

class EmptyHolder {
}
