/*
 * Installs or removes the document viewer of a device when an ApplyDocumentRenderer message
 * arrives. A null renderer only stops the current viewer. Otherwise the old viewer is stopped and
 * its thread gets up to five seconds to end. A new SoDefaultDocumentViewer is then created, stored
 * on the device and run on its own thread, which joins the device thread list so the reset
 * handlers can wait for it. The handler also listens for renderer events and asks the current
 * viewer to redraw.
 */
package com.dallavo.opensignatureapi.device.messagehandlers;

import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.device.messages.MessageReceiver;
import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.viewer.SoDefaultDocumentViewer;

import java.util.logging.Logger;

import org.zalmero.sign.ApplyDocumentRenderer;
import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.DocumentRenderer;
import org.zalmero.sign.DocumentRendererListener;

/**
 * 
 * Message handler implementation for {@link ApplyDocumentRenderer}
 *
 */
public class ApplyDocumentRendererMessageHandler extends AbstractMessageHandler implements DocumentRendererListener {

  private Logger log = SoLogger.getLogger(this.getClass().getName());
  private SoDefaultDocumentViewer viewer;
  /**
   * Static, so the next apply waits for the thread of the last viewer started by any instance of
   * this handler.
   */
  private static Thread viewerThread;

  public ApplyDocumentRendererMessageHandler() {
    log.fine("new ApplyDocumentRendererMessageHandler");
  }
  
  @Override
  public void totalPageCountChanged(TotalPageCountChangedEvent pEvent) {
    log.fine("totalPageCountChanged called");
    if (null != viewer) {
      viewer.forceRender();
    }
  }

  @Override
  public void pageContentsChanged(PageContentsChangedEvent pEvent) {
    log.fine("pageContentsChanged called");
    // Content changes cause a redraw only when they hit the page now shown.
    if (null != viewer && pEvent.getPageIndex() == viewer.getCurrentPage()) {
      viewer.forceRender();
    }
  }

  @Override
  public void handle(MessageReceiver messageReceiver, BaseMessage pMessage) {

    log.fine("handling ApplyDocumentRendererMessage");
    ApplyDocumentRenderer req = (ApplyDocumentRenderer)pMessage;
    DocumentRenderer renderer = req.getDocumentRenderer();
    SoSigningDevice device = (SoSigningDevice)messageReceiver;
    
    if (null == renderer) {
      log.fine("renderer is null");
      if (null != device.getDocumentViewer()) {
        device.getDocumentViewer().stopViewing();
      }
    } else {
      log.fine("renderer is set, start viewer");
        if (null != device.getDocumentViewer()) {
          device.getDocumentViewer().stopViewing();
          if (null != viewerThread) {
            try {
              // Waits at most 5000 ms; if the old thread is still running after that, the new
              // viewer is started anyway.
              viewerThread.join(5000);
            } catch (InterruptedException e) {
              log.info(e.getMessage());
            }
          }
        }
        viewer = new SoDefaultDocumentViewer(renderer, device);
        if (null != device.getConfiguration() && device.getConfiguration().getDocViewInitialZoom() != null) {
          viewer.setZoomLevel(device.getConfiguration().getDocViewInitialZoom());
        }
        device.setDocumentViewer(viewer);
        device.setRenderer(renderer);
        renderer.addListener(this);
        // The reset handlers set this flag to true before they join the device threads, so it is
        // cleared here to keep an earlier reset from carrying over to the new viewer thread.
        SoSigningDevice.stopAllThreads = false;
        viewerThread = new Thread(viewer);
        // Added to the shared list so that SoftResetMessageHandler and ResetMessageHandler join
        // this thread.
        device.threads.add(viewerThread);
        viewerThread.start();
    }
  }

}
