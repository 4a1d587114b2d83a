package com.example.liulanqi;

/**
 * A news article, shown by WebViewer from the "url" extra.
 */
public class New_View extends WebViewer {
}
