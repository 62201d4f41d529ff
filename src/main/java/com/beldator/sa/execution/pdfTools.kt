/*
 * Declares an empty pdfTools class with no members.
 */
package com.beldator.sa.execution

class pdfTools {
}
