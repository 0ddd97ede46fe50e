/*
 * Swing transfer handler with no overrides, so it keeps the default TransferHandler behaviour.
 */
package com.tormerel.oct.gui;

import javax.swing.TransferHandler;

public class OctTransferHandler extends TransferHandler {
}
