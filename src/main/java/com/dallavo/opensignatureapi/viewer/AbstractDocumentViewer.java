/*
 * Shows a document page by page on a signing pad display and maps pad buttons to navigation. The
 * constructor reads the page count, hands the device to LibraryBridge and builds the button set.
 * render turns currentPage and zoomLevel into a target DPI, renders the page into an image and
 * sends it to the device with page numbers. Subclasses run the polling loop that drives the
 * buttons and reads the volatile stop and force-render flags.
 */
package com.dallavo.opensignatureapi.viewer;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.awt.image.BufferedImage;
import java.util.logging.Logger;

import javax.imageio.stream.ImageInputStream;

import org.zalmero.sign.Dimension;
import org.zalmero.sign.DocumentRenderer;
import org.zalmero.sign.Rectangle;

/**
 * AbstractDocumentViewer provides methods for navigating through the document
 * viewer using the buttons on the Signing Pad, e.g changing the page, zooming.
 * 
 */
public abstract class AbstractDocumentViewer implements Runnable {

	public abstract void run();

	static final byte LCD_BUTTON_ZOOM_IN = (byte) 0xC8;
	static final byte LCD_BUTTON_ZOOM_OUT = (byte) 0xC9;
	static final byte LCD_BUTTON_NEXT_PAGE = (byte) 0xCA;
	static final byte LCD_BUTTON_PREV_PAGE = (byte) 0xCB;
	static final byte LCD_BUTTON_START_SIGN = (byte) 0xCC;
	static final byte LCD_BUTTON_ROTATE = (byte) 0xCD;
	static final byte LCD_BUTTON_CHANGE_ORIENTATION = (byte) 0xD1;

	protected ImageInputStream[] pageImages;
	protected AbstractDeviceButton[] buttons;
	protected DocumentRenderer documentRenderer;

	// current page number of the document: 0 = first page
	protected int currentPage = 0;

	// current zoom level of the document: 0 = zoomed out, 1 = default zoom, 2 =
	// zoomed in
	protected int zoomLevel = 0;
	/**
	 * Highest zoom level; render has cases only for levels 0 to maxZoom.
	 */
	protected final int maxZoom = 2;

	/**
	 * Captured once in the constructor and used by the page buttons, while render and getPageCount
	 * ask the renderer each time.
	 */
	protected int pageCount;

	protected SoSigningDevice signingDevice;

	double displayPixelHeight;

	double displayPixelWidth;

	protected Logger log = SoLogger.getLogger(getClass().getName());

	/**
	 * Volatile so that changes made through stopViewing, stopViewingSoftly and forceRender by
	 * another thread are seen by the running loop.
	 */
	protected volatile boolean isViewing = false;
	protected volatile boolean softStop = false;
	protected volatile boolean forceRender = false;

	public AbstractDocumentViewer() {
	}

	/**
	 * initializes AbstractDocumentViewer with a document renderer and a
	 * SigningDevice
	 * 
	 * @param documentRenderer
	 *            document renderer used to render this document
	 * @param signingDevice
	 *            signing device which shall display the document
	 */
	public AbstractDocumentViewer(DocumentRenderer documentRenderer,
			SoSigningDevice signingDevice) {
		log.fine("new AbstractDocumentViewer");
		this.documentRenderer = documentRenderer;
		this.signingDevice = signingDevice;
		pageCount = this.documentRenderer.getTotalPageCount();
		// setPad on the shared bridge INSTANCE happens before any render, and render talks to the
		// device only through that INSTANCE.
		LibraryBridge.INSTANCE.setPad(signingDevice);
		// init buttons
		buttons = new AbstractDeviceButton[] {
				new AbstractDeviceButton(AbstractDocumentViewer.LCD_BUTTON_ZOOM_OUT) {

					@Override
					public void pressed() {
						log.fine("zoom out");
						// Stops at level 0, and no render happens when the page is already fully
						// zoomed out.
						if (zoomLevel > 0) {
							zoomLevel--;
							render();
						}

					}

					@Override
					public void postProcess() {
						// state is null before the first call, so the first pass always sends the
						// lit state. After that the device is written only when the value changes;
						// zoomLevel going from 1 to 0, for example, sends false once. Each write
						// is followed by the pause.
						if (state == null
								|| state.booleanValue() != (newState = (zoomLevel != 0))) {
							state = newState;
							LibraryBridge.INSTANCE.setLcdButtonState(code,
									state);
							SoSigningDevice.sleep(50);
						}
					}
				},
				new AbstractDeviceButton(AbstractDocumentViewer.LCD_BUTTON_ZOOM_IN) {

					@Override
					public void pressed() {
						log.fine("zoom in");

						if (zoomLevel < maxZoom) {
							zoomLevel++;
							// If the page cannot be shown at the higher level, the level is
							// restored and the page is shown again at the previous level. As a
							// result zoomLevel never stays at a level whose render failed.
							if (!render()) {
								zoomLevel--;
								render();
							}
						}
					}

					@Override
					public void postProcess() {
						if (state == null
								|| state.booleanValue() != (newState = (zoomLevel != maxZoom))) {
							state = newState;
							LibraryBridge.INSTANCE.setLcdButtonState(code,
									state);
							SoSigningDevice.sleep(50);
						}
					}
				},
				new AbstractDeviceButton(AbstractDocumentViewer.LCD_BUTTON_NEXT_PAGE) {

					@Override
					public void pressed() {
						log.fine("next button");
						// currentPage is zero-based and pageCount is a count, so the last valid
						// index is pageCount - 1. With 3 pages, the button stops advancing at
						// index 2.
						if (currentPage < pageCount - 1) {
							currentPage++;
							render();
						}
					}

					@Override
					public void postProcess() {
						if (state == null
								|| state.booleanValue() != (newState = (currentPage != pageCount - 1))) {
							state = newState;
							LibraryBridge.INSTANCE.setLcdButtonState(code,
									state);
							SoSigningDevice.sleep(50);
						}
					}

				},
				new AbstractDeviceButton(
						AbstractDocumentViewer.LCD_BUTTON_PREV_PAGE) {

					@Override
					public void pressed() {
						log.fine("previous button");
						if (currentPage > 0) {
							currentPage--;
							render();
						}
					}

					public void postProcess() {
						if (state == null
								|| state.booleanValue() != (newState = (currentPage <= pageCount - 1 && currentPage > 0))) {
							state = newState;
							LibraryBridge.INSTANCE.setLcdButtonState(code,
									state);
							SoSigningDevice.sleep(50);
						}
					}

				},
				new AbstractDeviceButton(AbstractDocumentViewer.LCD_BUTTON_START_SIGN) {

					@Override
					public void pressed() {
						// The callback is optional; without one, pressing this button only logs.
						if (signingDevice.getConfiguration() != null && signingDevice.getConfiguration()
								.getStartSigningCallback() != null) {
							signingDevice.getConfiguration()
									.getStartSigningCallback().onStartSigning();
						}
						log.fine("start sign");
					}

				},
				new AbstractDeviceButton(AbstractDocumentViewer.LCD_BUTTON_ROTATE) {

					@Override
					public void pressed() {
						log.fine("rotate");
					}
				},
				new AbstractDeviceButton(AbstractDocumentViewer.LCD_BUTTON_CHANGE_ORIENTATION) {

					@Override
					public void pressed() {
						// Re-renders at the current page and zoom, reading the display size anew.
						render();
					}

				} };

	}

	/**
	 * Sets isViewing property to false which results in stopping the view loop
	 */
	public void stopViewing() {
		log.fine("stop viewing called");
		isViewing = false;
	}

	/**
	 * Stops the view loop without stopping the document view mode on the
	 * device.
	 */
	public void stopViewingSoftly() {
		log.fine("stop viewing soft called");
		softStop = true;
		// softStop is set before isViewing is cleared so the loop already sees it when it exits.
		stopViewing();
	}

	/**
	 * Forces the viewer to render the current page.
	 */
	public void forceRender() {
		log.fine("force render called");
		// Only sets a flag; the view loop renders on its next pass and then clears it.
		forceRender = true;
	}

	/**
	 * Returns the current page number.
	 * 
	 * @return current page number
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Returns the total page count of the document.
	 * 
	 * @return total page count
	 */
	public int getPageCount() {
		return documentRenderer.getTotalPageCount();
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		// No range check is done; render leaves targetDpi at 0 for levels outside 0 to maxZoom.
		this.zoomLevel = zoomLevel;
	}

	/**
	 * Renders the current page using the current zoom level.
	 * 
	 * @return if rendering was successful
	 */
	protected boolean render() {
		log.fine("render called");
		Dimension pageSize = documentRenderer.getPageSize(currentPage);
		log.fine("page resolution: " + pageSize.getResolution());
		log.fine("page width: " + pageSize.getWidth());
		log.fine("page height: " + pageSize.getHeight());
		// The display size is read on every render, so a changed display size is picked up by the
		// next render.
		java.awt.Dimension d = LibraryBridge.INSTANCE.getDisplayPixelSize();
		displayPixelHeight = d.getHeight();
		displayPixelWidth = d.getWidth();
		double targetDpi = 0;
		log.fine("zoom=" + zoomLevel);
		double pixelOffset = 1;
		if (signingDevice.isGeneration(SoSigningDevice.GEN13)) {
			pixelOffset = 1.2;
		}
		switch (zoomLevel) {

		// zoomed out, show whole page
		case 0:
			// resize to screen width or screen height
			if (signingDevice.isGeneration(SoSigningDevice.GEN13)) {
				// On generation 13 devices this fits the page width to the display width;
				// otherwise it fits the page height to the display height minus 45 pixels. For
				// example, a page 612 wide at resolution 72 on an 800 pixel wide display gives
				// 800*72/612 ≈ 94.1 dpi, which renders 800 pixels wide.
				targetDpi = displayPixelWidth * pageSize.getResolution()
						/ pageSize.getWidth();
			} else {
				targetDpi = (displayPixelHeight - 45) * pageSize.getResolution()
						/ pageSize.getHeight();
			}
			LibraryBridge.INSTANCE.setLcdButtonState(LCD_BUTTON_ZOOM_OUT, false);
			LibraryBridge.INSTANCE.setLcdButtonState(LCD_BUTTON_ZOOM_IN, true);

			break;

		// default zoom
		case 1:
			targetDpi = displayPixelWidth * pixelOffset
					* pageSize.getResolution() / pageSize.getWidth();
			LibraryBridge.INSTANCE.setLcdButtonState(LCD_BUTTON_ZOOM_OUT, true);
			LibraryBridge.INSTANCE.setLcdButtonState(LCD_BUTTON_ZOOM_IN, true);

			break;

		// zoomed in, show text in higher resolution
		case 2:
			// Same width fit scaled by a further 1.2. With the numbers above and pixelOffset 1,
			// the page becomes 960 pixels wide, wider than the display.
			targetDpi = displayPixelWidth * 1.2 * pixelOffset
					* pageSize.getResolution() / pageSize.getWidth();
			LibraryBridge.INSTANCE.setLcdButtonState(LCD_BUTTON_ZOOM_OUT, true);
			LibraryBridge.INSTANCE
					.setLcdButtonState(LCD_BUTTON_ZOOM_IN, false);
			break;

		default:
			// ignore
		}
		// next page button enabled
		if (documentRenderer.getTotalPageCount() > currentPage + 1) {
			LibraryBridge.INSTANCE.setLcdButtonState(LCD_BUTTON_NEXT_PAGE, true);
		} else {
			// disable next page button
			LibraryBridge.INSTANCE
			.setLcdButtonState(LCD_BUTTON_NEXT_PAGE, false);
		}
		// previous page button enabled
		if (currentPage > 0) {
			LibraryBridge.INSTANCE.setLcdButtonState(LCD_BUTTON_PREV_PAGE, true);
		} else {
			// disable previous page button
			LibraryBridge.INSTANCE
					.setLcdButtonState(LCD_BUTTON_PREV_PAGE, false);
		}

		log.fine("target Dpi=" + targetDpi);
		// Pixel size is the page size in its own units scaled by targetDpi over the page
		// resolution; the int cast truncates.
		int width = (int) ((targetDpi * pageSize.getWidth()) / pageSize
				.getResolution());
		int height = (int) ((targetDpi * pageSize.getHeight()) / pageSize
				.getResolution());
		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_3BYTE_BGR);
		Rectangle pageRectangle = new Rectangle(targetDpi, 0.0, 0.0, width,
				height);
		documentRenderer.render(currentPage, pageRectangle,
				img.createGraphics());
		boolean showStartSigningButton = false;
		if (signingDevice.getConfiguration() != null && signingDevice.getConfiguration().getStartSigningCallback() != null) {
			showStartSigningButton = true;
		}
		// Returns the bridge's result, which the zoom-in button uses to undo a level. Page numbers
		// are sent one-based, so currentPage 0 shows as page 1 of the total. The last flag is true
		// only when a start-signing callback is configured.
		return LibraryBridge.INSTANCE.showImageInDocViewMode(img, currentPage + 1, documentRenderer.getTotalPageCount(), showStartSigningButton);
	}
}
