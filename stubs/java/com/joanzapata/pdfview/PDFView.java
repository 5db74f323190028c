/*
 * Stand-in for the PDF renderer com.joanzapata.pdfview.PDFView, which cannot be had here.
 * Written from the app's calls only: a plain view that remembers the file it was asked to show
 * and renders no pages.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

	private File mFile;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts describing what to show; nothing changes until load() is called.
	 */
	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/**
	 * Chosen document, shown by load().
	 */
	public class Configurator {

		private final File file;

		private Configurator(File file) {
			this.file = file;
		}

		/**
		 * Makes the chosen file the document of this view.
		 */
		public void load() {
			mFile = file;
			invalidate();
		}
	}
}
