package com.example.liulanqi;

/**
 * An entertainment item's page, shown by WebViewer from the "url" extra.
 */
public class Happy_View extends WebViewer {
}
