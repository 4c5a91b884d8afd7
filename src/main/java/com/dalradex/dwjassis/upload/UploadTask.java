/*
 * An empty class with no fields, constructors or methods.
 */
package com.dalradex.dwjassis.upload;

public class UploadTask {
}
