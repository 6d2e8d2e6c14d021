/*
 * Builds a pseudo-3D Piccolo model of a book or CD case from its properties and animates how the
 * user handles it. createBook sets the flat-view transforms, builds cached part nodes (a container
 * with the cover and later the inside page, the spine, the page face and, for hardcovers, two
 * bulges) and records the resting pose with saveTransformation. The interaction methods then chain
 * Piccolo activities. grabBook lifts and enlarges the book, turnBook swings every part to face the
 * viewer and loads a large cover image on a background thread, and openBook opens the cover and
 * scales the book to fill the view. putBook reverses these steps in order with startAfter, then
 * reinserts the book into its saved parent. The flags turned, grabbed and opened and the cached
 * nodes are shared by all of these, so createBook must run on a book already placed in its shelf
 * node before any interaction method.
 */
package torriLio.gui.shelfGUI;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.activities.PActivity;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.nodes.PText;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.SwingUtilities;

import torriLio.abstractDataClasses.AbstractMetaphor;

/**
 * This class is a general class for handling information for a book in the bookshelf.
 */
public class Book extends AbstractMetaphor {
  /** index in shelf */
  private int shelfIndex = 0;

  /** flag indicating, if large image has already been loaded. */
  private boolean imageLargeLoaded = false;

  /** book width and height of used book */
  private Integer usedWidth = null;

  /**
   * Filled together with usedWidth on the first call to getBookWidth or getBookHeight; after that
   * both getters return the cached values and ignore later property changes.
   */
  private Integer usedHeight = null;

  /** parts of the book model. */
  private PImage frontImageSmall = null; // small front image (and default when
  // book is closed)

  private PImage frontImageLarge = new PImage();

  /**
   * Built lazily by getFront or getCDFront; it also receives the large cover image and is the node
   * moved by openFront and closeFront.
   */
  private PPath front = null; // book cover

  /**
   * Drawn untransformed in the flat view; turning animates it to transTurnSpine.
   */
  private PPath spine = null; // spine of the book

  /**
   * Gets transPages when built, so it appears as the top face above the spine.
   */
  private PPath pages = null; // side of the book representing the pages.

  /**
   * Built only when hasBulge is true; transTopBulge lifts it to the spine's top edge.
   */
  private PPath topBulge = null; // top bulge is between pages and topside

  /**
   * Painted in the spine color and left untransformed, so it sits at the spine's bottom edge.
   */
  private PPath bottomBulge = null; // bottom bulge is between pages and bottom

  /**
   * Created on the first openBook by addInside or addCDInside, then kept and reused on later
   * opens.
   */
  private PPath inside = null; // the inside page of a book

  /**
   * transFront is applied to this container once, and the turn animations move the whole container
   * so the cover and the inside page travel together.
   */
  private PNode frontInside = null; // combines the front cover and frontinside

  // page

  private PNode parent; // initial parent node, when book was added to the shelf
  /**
   * putBook uses this book's index among the parent's children to decide where this book is
   * reinserted.
   */
  private Book nextNode;

  /** transformations of the book and its components */
  private AffineTransform transFront = new AffineTransform(); // contains

  // skew
  // transformation

  private AffineTransform transSpine = new AffineTransform(); // only needed for
  // turning the book

  private AffineTransform transPages = new AffineTransform(); // contains skew
  // transformation

  private AffineTransform transTopBulge = new AffineTransform(); // contains

  // translation

  private AffineTransform transBottomBulge = new AffineTransform(); // no

  // transformation

  private AffineTransform transBook = new AffineTransform(); // default

  // transformation when
  // placed in the
  // bookShelf

  private AffineTransform transGrabBook = new AffineTransform(); // transformation

  // for grabbed
  // book

  private AffineTransform transTurnFront = new AffineTransform(); // contains

  // translation

  private AffineTransform transTurnSpine = new AffineTransform(); // contains

  // skew
  // transformation

  private AffineTransform transTurnPages = new AffineTransform(); // contains

  // skew
  // transformation

  private AffineTransform transTurnTopBulge = new AffineTransform(); // contains

  // skew
  // transformation

  private AffineTransform transTurnBottomBulge = new AffineTransform(); // contains

  // skew
  // transformation

  private AffineTransform transTurnBook = new AffineTransform(); // turned book

  /**
   * Target pose for the cover alone while opening; it is set in setTransformations.
   */
  private AffineTransform transOpenFront = new AffineTransform();

  /**
   * Recomputed on each openBook from the current view and book bounds.
   */
  private AffineTransform transOpenBook = new AffineTransform();

  /** flags indicating state of the book. */
  private boolean turned = false;
  /**
   * Set by grabBook and cleared at the end of putBook.
   */
  private boolean grabbed = false;
  /**
   * Set by openBook; putBook clears it only on the turned path, and the visualization is told
   * through setBookOpen each time.
   */
  private boolean opened = false;

  /** activities for the book */
  private PActivity grab = null; // grab activity of the book.

  /**
   * Starts as a zero-duration activity instead of null; each putBook replaces it.
   */
  private PActivity put = new PActivity(0); // put activity of the book.

  private PActivity turnFront = null; // activity that turns the front.

  /**
   * Each turn activity animates one part to its transTurn target; openBook forces them to finish,
   * putBook aborts them.
   */
  private PActivity turnSpine = null;

  private PActivity turnPages = null;

  private PActivity turnBottomBulge = null;

  private PActivity turnTopBulge = null;

  private PActivity turnBook = null;

  /**
   * Turn-back activities return the parts to their flat-view transforms; turnBook aborts them if
   * they are still running.
   */
  private PActivity turnBackFront = null;

  private PActivity turnBackSpine = null;

  private PActivity turnBackPages = null;

  private PActivity turnBackBottomBulge = null;

  private PActivity turnBackTopBulge = null;

  private PActivity turnBackBook = null;

  /**
   * openFront and closeFront move only the cover; openBook and closeBook move the whole book node.
   */
  private PActivity openFront = null;

  private PActivity closeFront = null;

  private PActivity openBook = null;

  private PActivity closeBook = null;

  /** Constructor for a book. */
  public Book(BookShelf shelf) {
    super(shelf);
  }

  @Override
  public BookShelf getVisualization() {
    // Narrows the type so BookShelf methods such as setBookOpen and getBounds can be called.
    return (BookShelf) super.getVisualization();
  }

  // Methods to set/get fields.

  public int getShelfIndex() {
    return shelfIndex;
  }

  public void setShelfIndex(final int shelfIndex) {
    // putBook uses this index as the fallback and the upper limit when it reinserts the book.
    this.shelfIndex = shelfIndex;
  }

  public boolean isOpen() {
    return opened;
  }

  // Methods to read/write Properties

  public boolean hasBulge() {
    // Only the hardcover binding gets bulges; a null binding also gives false.
    if (getBinding() == ShelfSettings.BindingType.HARDCOVER) {
      return true;
    }
    return false;
  }

  public int getThickness() {
    // CD cases use a fixed thickness whatever the bookThickness property says.
    if (getBinding() == ShelfSettings.BindingType.CD) {
      return ShelfSettings.thicknessCD;
    }
    return getIntProperty("bookThickness");
  }

  public int getZPos() {
    return getIntProperty("bookZPos");
  }

  public URL getDetailsURL() {
    return getLinkProperty("detailsURL");
  }

  public ShelfSettings.BindingType getBinding() {
    // A null property yields null, which every binding test in this class treats as neither CD nor
    // hardcover.
    return (ShelfSettings.BindingType) getListProperty("bindingType");
  }

  public boolean isCD() {
    if (getBinding() == ShelfSettings.BindingType.CD) {
      return true;
    }
    return false;
  }

  public Book getNextNode() {
    return this.nextNode;
  }

  public void setNextNode(final Book newNextNode) {
    this.nextNode = newNextNode;
  }

  private Color getSpineColor() {
    // An unknown binding gets a red spine regardless of the spineColor property.
    if (getBinding() == ShelfSettings.BindingType.UNKNOWN) {
      return Color.RED;
    }
    return getColorProperty("spineColor");
  }

  private Color getCoverColor() {
    return getColorProperty("coverColor");
  }

  private boolean isThin() {
    // Thin books get a single rotated title on the spine instead of header, text and footer.
    if (getThickness() <= ShelfSettings.thinValue) {
      return true;
    }
    return false;
  }

  private boolean autoSize() {
    return getBitProperty("autoSize");
  }

  private PImage getSmallImage() {
    // Loaded once and cached; while the URL property is null this returns null on every call, and
    // callers treat null as no cover image.
    final URL image = getLinkProperty("frontImageSmallURL");
    if ((image != null) && (this.frontImageSmall == null)) {
      this.frontImageSmall = new PImage(getLinkProperty("frontImageSmallURL"));
    }
    return this.frontImageSmall;
  }

  private float getTitleSize() {
    if (getBinding() == ShelfSettings.BindingType.CD) {
      return ShelfSettings.fontSizeCD;
    }
    return ShelfSettings.fontSize;
  }

  // size handling

  private int getBulgeHeight() {
    // Integer arithmetic that approaches the full thickness as bulgeFactor grows: thickness 30
    // with factor 5 gives 150/15 = 10, and with factor 20 gives 600/30 = 20.
    final int factor = getIntProperty("bulgeFactor");
    return (getThickness() * factor) / (10 + factor);
  }

  private int getBookWidth() {
    // Whichever getter runs first fills both cache fields, so width and height always come from
    // the same branch (CD constants, configured size or adjustSize).
    if (this.usedWidth != null) {
      return this.usedWidth;
    } else {
      if (isCD()) {
        this.usedWidth = ShelfSettings.widthCD;
        this.usedHeight = ShelfSettings.heightCD;
        return this.usedWidth;
      }

      if (!autoSize()) {
        this.usedWidth = getIntProperty("bookWidth");
        this.usedHeight = getIntProperty("bookHeight");
      } else {
        adjustSize();
      }
      return this.usedWidth;
    }
  }

  /**
   * Mirrors getBookWidth so that either getter can be the first call.
   */
  private int getBookHeight() {
    if (this.usedHeight != null) {
      return this.usedHeight;
    } else {
      if (isCD()) {
        this.usedWidth = ShelfSettings.widthCD;
        this.usedHeight = ShelfSettings.heightCD;
        return this.usedHeight;
      }

      if (!autoSize()) {
        this.usedWidth = getIntProperty("bookWidth");
        this.usedHeight = getIntProperty("bookHeight");
      } else {
        adjustSize();
      }
      return this.usedHeight;
    }
  }

  /** adjusts sizes of non cd-books when autoSize is true. */
  private void adjustSize() {
    // Starts from the configured size; without a small image these values are kept unchanged.
    this.usedWidth = getIntProperty("bookWidth");
    this.usedHeight = getIntProperty("bookHeight");

    if (getSmallImage() != null) {
      final double iWidth = getSmallImage().getWidth();
      final double iHeight = getSmallImage().getHeight();

      // The width follows the image's aspect ratio at the configured height; for example, a
      // 200x300 image with bookHeight 240 gives width 160.
      this.usedWidth = (int) ((iWidth / iHeight) * this.usedHeight.intValue());
      double f;

      // Inside [minWidth, maxWidth] the method returns here. Otherwise both sides are scaled by f
      // to keep the ratio; for example, width 400 with maxWidth 200 gives f = 0.5 and halves both.
      if (this.usedWidth.intValue() > ShelfSettings.maxWidth) {
        f = (double) ShelfSettings.maxWidth / this.usedWidth.intValue();
      } else if (this.usedWidth.intValue() < ShelfSettings.minWidth) {
        f = (double) ShelfSettings.minWidth / this.usedWidth.intValue();
      } else {
        return;
      }
      this.usedWidth = (int) (f * this.usedWidth.intValue());
      this.usedHeight = (int) (f * this.usedHeight.intValue());
      // The height limits are applied after the width scaling and independently of it, so the
      // aspect ratio holds only when neither height limit is hit.
      if (this.usedHeight.intValue() > ShelfSettings.maxHeight) {
        this.usedHeight = ShelfSettings.maxHeight;
      }
      if (this.usedHeight.intValue() < ShelfSettings.minHeight) {
        this.usedHeight = ShelfSettings.minHeight;
      }
    }
  }

  // methods to create the book.

  public void createBook() {
    // Removes earlier children, but the part fields are cached, so another call adds the same
    // nodes again instead of rebuilding them.
    removeAllChildren();
    // Must come before the parts are built, because getFrontInside, getCDFrontInside, getPages and
    // getTopBulge apply their transforms when they create the nodes.
    setTransformations();
    if (isCD()) {
      addChild(getCDFrontInside()); // frontInside includes front & first page
    } else {
      addChild(getFrontInside()); // frontInside includes front & first page
    }
    addChild(getSpine());
    addChild(getPages());
    if (hasBulge()) {
      // Moves the whole book right and up by half the bulge height less one; for example, bulge
      // height 10 gives a shift of (4, -4).
      translate(getBulgeHeight() / 2 - 1, -getBulgeHeight() / 2 + 1);
      addChild(getTopBulge());
      addChild(getBottomBulge());
    }
    // Runs after the bulge shift so that the recorded resting transform includes it. It also
    // records the parent that putBook and turnBook later use.
    saveTransformation();
  }

  private void setTransformations() {
    // set transformations.
    // values needed to build model
    // are:
    // thickness(book)
    // bookHeight(flat view)

    // transFront
    this.transFront.setToTranslation(getThickness(), 0);
    // A cover point (x, y) maps to (thickness + x/2, y - x/2): the cover sits right of the spine,
    // at half depth, rising one unit per two units of depth.
    this.transFront.shear(0, -1);
    this.transFront.scale(0.5, 1);

    // transSpine;
    this.transSpine.setToIdentity();

    // transPages
    this.transPages.setToTranslation(0, -getBookHeight());
    // A page-face point (x, y) maps to (x - y/2, y/2 - height), so the thickness-by-width
    // rectangle lies above the spine's top edge at half depth and leans right to meet the sheared
    // cover.
    this.transPages.shear(-1, 0);
    this.transPages.scale(1, 0.5);

    // transTopBulge
    this.transTopBulge.setToTranslation(0, -getBookHeight());

    // transBottomBulge
    this.transBottomBulge.setToIdentity();

    // transTurn...
    final double turnedThickness = getThickness() * ShelfSettings.frontPerspective;

    // turnedThickness is the spine thickness foreshortened by frontPerspective; the turned cover
    // is only shifted right by it and is no longer sheared.
    this.transTurnFront.setToTranslation(turnedThickness, 0);

    // A spine point (x, y) maps to (fp*x, y - tt + fp*x), where fp is frontPerspective and tt is
    // turnedThickness. The spine narrows to tt, and its right edge (x = thickness) keeps its
    // height, so it meets the turned cover.
    this.transTurnSpine.setToShear(0, 1);
    this.transTurnSpine.scale(ShelfSettings.frontPerspective, 1);
    this.transTurnSpine.translate(0, -turnedThickness);

    // AffineTransform applies the last appended step to points first, so the page face is scaled,
    // sheared and translated, then given a quarter turn about the turned cover's top-left corner.
    this.transTurnPages.setToRotation(Math.PI / 2, turnedThickness, -getBookHeight());
    this.transTurnPages.translate(0, turnedThickness - getBookHeight());
    this.transTurnPages.shear(0, -1);
    this.transTurnPages.scale(ShelfSettings.frontPerspective, 1);

    this.transTurnTopBulge.setToRotation(Math.PI / 2, turnedThickness, -getBookHeight());
    this.transTurnTopBulge.translate(0, turnedThickness - getBookHeight());
    this.transTurnTopBulge.shear(0, -1);
    // Bulges scale by frontPerspective on both axes, unlike the pages, so their height shrinks as
    // well.
    this.transTurnTopBulge.scale(ShelfSettings.frontPerspective, ShelfSettings.frontPerspective);

    // Built the same way as the top bulge but pivots on the turned cover's bottom-left corner (tt,
    // 0).
    this.transTurnBottomBulge.setToRotation(Math.PI / 2, turnedThickness, 0);
    this.transTurnBottomBulge.translate(0, turnedThickness);
    this.transTurnBottomBulge.shear(0, -1);
    this.transTurnBottomBulge.scale(ShelfSettings.frontPerspective, ShelfSettings.frontPerspective);

    // transOpenBook...
    this.transOpenFront.setToShear(0, 1);
    // A cover point (x, y) maps to (fp*x, y + fp*x): narrowed and tilted down, the opposite slope
    // to transFront, while the inside page keeps the container's transform.
    this.transOpenFront.scale(ShelfSettings.frontPerspective, 1);
  } // set transformations

  public void saveTransformation() {
    this.parent = getParent();
    this.transBook = getTransform();

    // set translation to transBook for grab
    this.transGrabBook.setTransform(this.transBook);
    // The grabbed pose starts from the resting transform, shifts by (-width, +width) in local
    // units, then enlarges by 1.6; for example, width 100 shifts by (-100, 100).
    this.transGrabBook.translate(-getBookWidth(), getBookWidth());
    this.transGrabBook.scale(1.6, 1.6);

    // set translation to transGrab for turned Book.
    this.transTurnBook.setTransform(this.transGrabBook);
    // The turned pose is the grabbed pose enlarged again: 1.6 * 1.25 = 2 times the resting scale.
    this.transTurnBook.scale(1.25, 1.25);
  }

  // methods to handle user interaction with books

  private void terminate_Activity(final PActivity activity) {
    // Accepts activities that were never created; TERMINATE_WITHOUT_FINISHING leaves the node at
    // whatever intermediate transform it has reached.
    if (activity != null) {
      activity.terminate(PActivity.TERMINATE_WITHOUT_FINISHING);
    }
  }

  /** method to grab the book out of the shelf. */
  public void grabBook() {
    this.grabbed = true;
    // Stops a running put so that only the grab drives the transform; the 500 ms grab starts from
    // the book's current pose.
    terminate_Activity(this.put);
    this.grab = animateToTransform(this.transGrabBook, 500);
  }

  /**
   * method to put the book back in bookshelf. It terminates all turned/opening activities.
   */
  public void putBook() {
    // Does nothing for a resting book. Otherwise the put animation is created at once and, when
    // the book is turned, pushed back with startAfter until the turn-back ends.
    if (this.grabbed || this.turned || this.opened) {
      terminate_Activity(this.grab);
      this.put = animateToTransform(this.transBook, 300);

      if (this.turned) { // book has to be turned back first, the put
        // activity starts afterwards.
        terminate_Activity(this.turnFront);
        terminate_Activity(this.turnSpine);
        terminate_Activity(this.turnPages);
        terminate_Activity(this.turnTopBulge);
        terminate_Activity(this.turnBottomBulge);
        terminate_Activity(this.turnBook);

        // Raises the small image over the large one again while the book turns back; this only
        // matters once the large image has been added.
        if (this.imageLargeLoaded && getSmallImage() != null) {
          getSmallImage().moveToFront();
        } // put small image on front

        // The turn-back animations start at once unless the book is open, in which case they are
        // chained behind closeBook below.
        this.turnBackFront = this.frontInside.animateToTransform(this.transFront, 500);
        this.turnBackSpine = this.spine.animateToTransform(this.transSpine, 500);
        this.turnBackPages = this.pages.animateToTransform(this.transPages, 500);
        if (hasBulge()) {
          this.turnBackBottomBulge = this.bottomBulge.animateToTransform(this.transBottomBulge, 500);
          this.turnBackTopBulge = this.topBulge.animateToTransform(this.transTopBulge, 500);
        }
        this.turnBackBook = animateToTransform(this.transGrabBook, 500);

        // An open book closes first, then turns back, then is put away: 500 + 500 + 300 ms in
        // sequence.
        if (this.opened) {
          terminate_Activity(this.openFront);
          terminate_Activity(this.openBook);

          // The identity transform returns the cover to its unopened place inside frontInside.
          this.closeFront = this.front.animateToTransform(new AffineTransform(), 500);
          this.closeBook = animateToTransform(this.transTurnBook, 500);

          this.turnBackFront.startAfter(this.closeBook);
          this.turnBackSpine.startAfter(this.closeBook);
          this.turnBackPages.startAfter(this.closeBook);

          if (hasBulge()) {
            this.turnBackBottomBulge.startAfter(this.closeBook);
            this.turnBackTopBulge.startAfter(this.closeBook);
          }

          this.turnBackBook.startAfter(this.closeBook);
          this.opened = false;
          getVisualization().setBookOpen(false);
        }

        // The put waits until the whole book is back in the grabbed pose.
        this.put.startAfter(this.turnBackBook);

        this.turned = false;
      }

      // The same reinsertion runs when the put starts and when it ends. The book is taken from its
      // current parent and added to the saved parent at nextNode's index, capped by shelfIndex.
      // For example, nextNode at 7 with shelfIndex 5 inserts at 5, and an index below zero falls
      // back to shelfIndex.
      this.put.setDelegate(new PActivity.PActivityDelegate() {
        public void activityStarted(final PActivity activity) {
          final PNode p = getParent();
          if (p != null) {
            p.removeChild(Book.this); // remove book
          }
          int ni = Book.this.parent.indexOfChild(getNextNode());
          if (ni >= 0) {
            ni = Math.min(ni, getShelfIndex());
          } else {
            ni = getShelfIndex();
          }

          Book.this.parent.addChild(ni, Book.this); // a hack to preserve order
        }

        public void activityStepped(final PActivity activity) {
          // no need to do anything
        }

        public void activityFinished(final PActivity activity) {
          final PNode p = getParent();
          if (p != null) {
            p.removeChild(Book.this); // remove book
          }
          int ni = Book.this.parent.indexOfChild(getNextNode());
          if (ni >= 0) {
            ni = Math.min(ni, getShelfIndex());
          } else {
            ni = getShelfIndex();
          }

          Book.this.parent.addChild(ni, Book.this); // a hack to preserve order
        }
      });

      // Cleared right away, although the put and turn-back animations may still be running.
      this.grabbed = false;
    }
  }

  /**
   * method to turn the book so that its front is shown. It terminates all turning back activities. If the book is already turned it
   * will call openBook();
   */
  public void turnBook() {
    // Turning a book that is already turned opens it instead.
    if (this.turned) {
      openBook();
    } else {
      if (getLinkProperty("frontImageLargeURL") != null) {
        // imageLargeLoaded is only set on the event thread, so until the first loader's callback
        // has run, every turn starts another loader thread.
        if (!this.imageLargeLoaded) {
          final Thread t = new Thread() {
            @Override
            public void run() {
              final PImage image = new PImage(getLinkProperty("frontImageLargeURL"));
              // the picture is changed in the event thread only, by the first loader to finish
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  if (Book.this.imageLargeLoaded) {
                    return;
                  }
                  Book.this.frontImageLarge = image;
                  // Bounds are taken from the cover so the image covers the same rectangle; front
                  // already exists because createBook built the cover container.
                  Book.this.frontImageLarge.setBounds(Book.this.front.getBoundsReference());
                  Book.this.front.addChild(Book.this.frontImageLarge);
                  Book.this.imageLargeLoaded = true;
                }
              });
            }
          };
          t.start();
        } else {
          // Once the large image is loaded, it is raised back above the small image that putBook
          // moved to the front.
          this.frontImageLarge.moveToFront();
        }
      }
      // Aborted turn-backs leave the parts part-way; the new turn animations start from there.
      terminate_Activity(this.turnBackFront);
      terminate_Activity(this.turnBackSpine);
      terminate_Activity(this.turnBackPages);
      terminate_Activity(this.turnBackTopBulge);
      terminate_Activity(this.turnBackBottomBulge);
      terminate_Activity(this.turnBackBook);

      // Raises the book among its siblings and the parent among its own, so the turned book draws
      // above its neighbours; putBook's delegate later restores the book's index.
      moveToFront();
      this.parent.moveToFront();

      // Every part uses the same 1000 ms duration, so all of them start and end together.
      this.turnFront = this.frontInside.animateToTransform(this.transTurnFront, 1000);
      this.turnSpine = this.spine.animateToTransform(this.transTurnSpine, 1000);
      this.turnPages = this.pages.animateToTransform(this.transTurnPages, 1000);
      if (hasBulge()) {
        this.turnBottomBulge = this.bottomBulge.animateToTransform(this.transTurnBottomBulge, 1000);
        this.turnTopBulge = this.topBulge.animateToTransform(this.transTurnTopBulge, 1000);
      }

      this.turnBook = animateToTransform(this.transTurnBook, 1000);

      // While the grab is still stepping, every turn activity is deferred until it ends, so the
      // turn follows the grab instead of running alongside it.
      if ((this.grab != null) && this.grab.isStepping()) { // wait for grab
        this.turnFront.startAfter(this.grab);
        this.turnSpine.startAfter(this.grab);
        this.turnPages.startAfter(this.grab);
        if (hasBulge()) {
          this.turnBottomBulge.startAfter(this.grab);
          this.turnTopBulge.startAfter(this.grab);
        }
        this.turnBook.startAfter(this.grab);
      }

      // Set at once, before the animations have run.
      this.turned = true;
    }
  }

  /** opens the turned book and scales it to fill the view. */
  public void openBook() {
    // Opening an open book does nothing.
    if (this.opened) {
      return;
    }

    terminate_Activity(this.closeFront);
    terminate_Activity(this.closeBook);

    // TERMINATE_AND_FINISH jumps each turn straight to its end pose, so the bounds measured below
    // are those of the fully turned book.
    if (this.turnFront != null) {
      this.turnFront.terminate(PActivity.TERMINATE_AND_FINISH);
    }
    if (this.turnSpine != null) {
      this.turnSpine.terminate(PActivity.TERMINATE_AND_FINISH);
    }
    if (this.turnPages != null) {
      this.turnPages.terminate(PActivity.TERMINATE_AND_FINISH);
    }
    if (this.turnBottomBulge != null) {
      this.turnBottomBulge.terminate(PActivity.TERMINATE_AND_FINISH);
    }
    if (this.turnTopBulge != null) {
      this.turnTopBulge.terminate(PActivity.TERMINATE_AND_FINISH);
    }
    if (this.turnBook != null) {
      this.turnBook.terminate(PActivity.TERMINATE_AND_FINISH);
    }

    // The inside page is built on the first open and placed behind the cover.
    this.openFront = this.front.animateToTransform(this.transOpenFront, 1000);
    if (isCD()) {
      addCDInside();
    } else {
      addInside();
    }

    final PBounds viewBounds = getVisualization().getBounds();
    final PBounds bookBounds = getGlobalFullBounds();

    // The scale is the smaller of the height and width ratios times openFillFactor, so the book
    // fits both ways; for example, view 800x600, book 200x300 and factor 0.9 give min(1.8, 3.6) =
    // 1.8.
    double openScale = viewBounds.getHeight() / bookBounds.getHeight() * ShelfSettings.openFillFactor;
    openScale = Math.min(openScale, (viewBounds.getWidth() / bookBounds.getWidth()) * ShelfSettings.openFillFactor);
    // The book's centre is mapped to local coordinates, scaled by openScale and mapped back with
    // the current transform, which predicts where the centre will land after scaling.
    final Point2D center = globalToLocal(bookBounds.getCenter2D());

    center.setLocation(center.getX() * openScale, center.getY() * openScale);
    final Point2D dest = localToGlobal(center);

    // The shift moves that predicted centre onto the view centre. The finished transform applies
    // the scale first, then the turned pose, then this shift.
    this.transOpenBook.setToTranslation(viewBounds.getCenterX() - dest.getX(), viewBounds.getCenterY() - dest.getY());
    this.transOpenBook.concatenate(this.transTurnBook);
    this.transOpenBook.scale(openScale, openScale);

    this.openBook = animateToTransform(this.transOpenBook, 1000);
    this.opened = true;
    getVisualization().setBookOpen(true);
  }

  // create model for the flat view.

  /** creates front cover of paper books. */
  private PPath createFront(final int xPos, final int depth, final int height, final Color textColor, final String header,
      final String text, final String footer, final PImage frontImage) {
    // The cover spans x from xPos to xPos + depth and y from -height to 0, so its bottom edge lies
    // on y = 0 like the spine's.
    final PPath front = new PPath(new Rectangle2D.Float(xPos, -height, depth, height), null);
    front.setStrokePaint(null);

    // A cover image replaces all text and is sized to the cover rectangle.
    if (frontImage != null) {
      frontImage.setBounds(xPos, -height, depth, height);
      front.addChild(frontImage);
    } else {
      // add header, text and footer
      int textWidth = depth - ShelfSettings.space - xPos;
      int mainTextHeight = height;
      // Text starts half a margin inside the cover: the header runs down from the top and the
      // footer up from the bottom.
      int xOffset = (ShelfSettings.space / 2) + xPos;
      int yOffset = ShelfSettings.space - height;
      int yBOffset = -ShelfSettings.space;

      // Texts must be non-null; an empty string leaves out that element and takes off one margin
      // instead.
      if (!header.equals("")) {
        final PText pHeader = new PText(header);

        pHeader.setTextPaint(textColor);
        pHeader.setGreekThreshold(0); // so the text is not

        // invisible
        pHeader.setOffset(xOffset, yOffset);
        // Scaled to the text width but capped at fontSizeLineMax in height; for example, 200-wide
        // text in 100 units of width gives factor 0.5 unless the height cap is smaller.
        pHeader.scale(Math.min(textWidth / pHeader.getWidth(), ShelfSettings.fontSizeLineMax / pHeader.getHeight()));
        yOffset += (int) pHeader.getFullBoundsReference().height;
        // Leaves mainTextHeight = -yOffset; for example, height 300, space 10 and a 20-unit header
        // give yOffset -270 and 270 units below the header.
        mainTextHeight -= height + yOffset;

        front.addChild(pHeader);
      } else {
        mainTextHeight -= ShelfSettings.space;
      }

      if (!footer.equals("")) {
        final PText pFooter = new PText(footer);

        pFooter.setTextPaint(textColor);
        pFooter.setGreekThreshold(0);
        pFooter.scale(Math.min(textWidth / pFooter.getWidth(), ShelfSettings.fontSizeLineMax / pFooter.getHeight()));
        // The footer sits one margin above the bottom; continuing the example, a 20-unit footer
        // gives yBOffset -30 and leaves 240 units for the title.
        yBOffset -= (int) pFooter.getFullBoundsReference().height;
        pFooter.setOffset(xOffset, yBOffset);
        mainTextHeight -= -yBOffset;
        front.addChild(pFooter);
      } else {
        mainTextHeight -= ShelfSettings.space;
      }

      // The title is shown only when more than half a margin of height is left.
      if (!text.equals("") && (mainTextHeight > (ShelfSettings.space / 2))) {
        final PText pText = new PText(text);
        pText.setFont(pText.getFont().deriveFont(getTitleSize()));

        pText.setTextPaint(textColor);
        pText.setGreekThreshold(0);

        pText.setConstrainWidthToTextWidth(false);
        pText.setWidth(textWidth);

        if (pText.getHeight() > mainTextHeight) {
          // Wrapped text that is too tall is widened by 1/fact and shrunk, trading lines for
          // scale; for example, text 400 tall in 200 gives fact 2/3, width x1.5 and a scale of at
          // most 0.667.
          final double fact = 2 / (1 + (pText.getHeight() / mainTextHeight));
          pText.setWidth(textWidth / fact);
          pText.scale(Math.min(mainTextHeight / pText.getHeight(), fact));
        }

        // Centres the title vertically between the header's bottom and the footer's top.
        yOffset += (int) (((mainTextHeight - (int) pText.getFullBoundsReference().height)) / 2.0);
        pText.setOffset(xOffset, yOffset);

        front.addChild(pText);
      }
    }
    return front;
  }

  /**
   * Cover content starts after a bar barWidthCD wide, so its width is the case width minus the
   * bar.
   */
  private PPath getCDFront() {
    if (this.front == null) {
      this.front = createFront(ShelfSettings.barWidthCD, getBookWidth() - ShelfSettings.barWidthCD, getBookHeight(),
          ShelfSettings.textColor, getTextProperty("headerFront"), getTextProperty("textFront"), getTextProperty("footerFront"),
          getSmallImage());

      // The bar is added after the cover content, so it draws on top of it.
      final PPath cdBar = new PPath(new Rectangle2D.Float(0, -getBookHeight(), ShelfSettings.barWidthCD, getBookHeight()), null);
      cdBar.setPaint(ShelfSettings.barColorCD);
      this.front.addChild(cdBar);

      this.front.setPaint(ShelfSettings.lightness(getCoverColor(), ShelfSettings.shadowFactor));
    }
    return this.front;
  }

  private PPath getFront() {
    if (this.front == null) {
      // Same cover as for CDs but across the full book width, with no bar.
      this.front = createFront(0, getBookWidth(), getBookHeight(), ShelfSettings.textColor, getTextProperty("headerFront"),
          getTextProperty("textFront"), getTextProperty("footerFront"), getSmallImage());
      this.front.setPaint(ShelfSettings.lightness(getCoverColor(), ShelfSettings.shadowFactor));
    }
    return this.front;
  }

  /** creates the inside page of paper books. */
  private PPath createInside(final int width, final int height, final Color textColor, final Color linkColor, final String header,
      final String text, final URL details, final String textDetails, final String footer) {
    final PPath inside = new PPath(new Rectangle2D.Float(0, -height, width, height), null);
    inside.setStrokePaint(null);

    // add header, text and footer

    int textWidth = width - ShelfSettings.space - ((int) (width * ShelfSettings.frontPerspective));
    int mainTextHeight = height;
    // Text starts frontPerspective of the width in, plus half a margin, and its width loses the
    // same amount; for example, width 200, frontPerspective 0.3 and space 10 give xOffset 65 and
    // textWidth 130.
    int xOffset = (int) ((ShelfSettings.space / 2) + (width * ShelfSettings.frontPerspective));
    int yOffset = ShelfSettings.space - height;
    int yBOffset = -ShelfSettings.space;
    PText pHeader, pFooter, pText, pDetails;

    if (!header.equals("")) {
      pHeader = new PText(header);

      pHeader.setTextPaint(textColor);
      pHeader.setGreekThreshold(0); // so the text is not

      // invisible
      pHeader.setOffset(xOffset, yOffset);
      pHeader.scale(Math.min(textWidth / pHeader.getWidth(), ShelfSettings.fontSizeLineMax / pHeader.getHeight()));
      yOffset += (int) pHeader.getFullBoundsReference().height;
      mainTextHeight -= height + yOffset;

      inside.addChild(pHeader);
    } else {
      mainTextHeight -= ShelfSettings.space;
    }

    // The details text goes lowest, at the bottom margin, only when a details URL exists, and is
    // scaled to the full text width with no height cap.
    if (details != null) {
      pDetails = new PText(textDetails);
      pDetails.setTextPaint(linkColor);
      pDetails.setGreekThreshold(0);
      pDetails.scale(textWidth / pDetails.getWidth());
      yBOffset -= (int) pDetails.getFullBoundsReference().height;
      pDetails.setOffset(xOffset, yBOffset);
      inside.addChild(pDetails);
    }

    // One margin is reserved above the bottom line whether or not details or a footer exist.
    yBOffset -= ShelfSettings.space;

    if (!footer.equals("")) {
      pFooter = new PText(footer);

      pFooter.setTextPaint(textColor);
      pFooter.setGreekThreshold(0);
      pFooter.scale(Math.min(textWidth / pFooter.getWidth(), ShelfSettings.fontSizeLineMax / pFooter.getHeight()));
      yBOffset -= (int) pFooter.getFullBoundsReference().height;
      pFooter.setOffset(xOffset, yBOffset);
      inside.addChild(pFooter);
    }

    // Takes off everything from the footer's top down to the page bottom.
    mainTextHeight -= -yBOffset;

    // Title fitting and centring work as on the cover.
    if (!text.equals("") && (mainTextHeight > (ShelfSettings.space / 2))) {
      pText = new PText(text);
      pText.setFont(pText.getFont().deriveFont(getTitleSize()));

      pText.setTextPaint(textColor);
      pText.setGreekThreshold(0);

      pText.setConstrainWidthToTextWidth(false);
      pText.setWidth(textWidth);

      if (pText.getHeight() > mainTextHeight) {
        final double fact = 2 / (1 + (pText.getHeight() / mainTextHeight));
        pText.setWidth(textWidth / fact);
        pText.scale(Math.min(mainTextHeight / pText.getHeight(), fact));
      }

      yOffset += (int) (((mainTextHeight - (int) pText.getFullBoundsReference().height)) / 2.0);
      pText.setOffset(xOffset, yOffset);

      inside.addChild(pText);
    }

    return inside;
  }

  private void addInside() {
    // Needs frontInside to exist already. moveInBackOf puts the page beneath the cover in drawing
    // order, and openFront later shears the cover aside.
    if (this.inside == null) {
      this.inside = createInside(getBookWidth(), getBookHeight(), ShelfSettings.textColor, ShelfSettings.linkColor,
          getTextProperty("headerInside"), getTextProperty("textInside"), getDetailsURL(), getTextProperty("detailsText"),
          getTextProperty("footerInside"));
      this.inside.setPaint(ShelfSettings.pageColor);
      this.frontInside.addChild(this.inside);

      this.inside.moveInBackOf(getFront());
    }
  }

  private PNode getFrontInside() {
    if (this.frontInside == null) {
      this.frontInside = new PNode();
      this.frontInside.addChild(getFront());
      // Applied to the container once, so the cover and the inside page added later share the
      // flat-view placement.
      this.frontInside.transformBy(this.transFront);
    }
    return this.frontInside;
  }

  /** creates the inside of a cd case. */
  private PPath createCDInside(final int width, final int height, final Color textColor, final Color linkColor,
      final String header, final String text, final URL details, final String textDetails, final String footer) {
    // The disc is a circle whose diameter is the height, half a margin from the right edge; for
    // example, width 300, height 250 and space 10 give xPos 45.
    final float xPos = width - height - (ShelfSettings.space / 2);
    final PPath inside = new PPath(new Rectangle2D.Float(0, -height, width, height), null);
    inside.setStrokePaint(null);

    // add cd shaped background with hole and colour bar.
    final PPath cd = new PPath(new Ellipse2D.Float(xPos, -height, height, height), null);
    cd.setStrokePaint(null);
    cd.setPaint(ShelfSettings.colorCD);

    // The hole is centred in the disc: its corner is offset by half the difference of the two
    // diameters, and its centre sits at y = -height/2.
    final PPath hole =
        new PPath(new Ellipse2D.Float(xPos + ((height - ShelfSettings.cdHole) / 2), -((ShelfSettings.cdHole + height) / 2),
            ShelfSettings.cdHole, ShelfSettings.cdHole), null);
    hole.setStrokePaint(null);
    hole.setPaint(ShelfSettings.barColorCD);

    inside.addChild(cd);
    inside.addChild(hole);

    // add header, text and footer
    int yOffset = (int) (-height + (1.5 * ShelfSettings.space));
    // All CD texts are centred on the disc's vertical axis, with a base width of height/1.6.
    final int middle = ((int) xPos) + (height / 2);
    int textWidth = (int) (height / 1.6);

    // The details text goes first, just below the top, and pushes the header and footer down.
    if (details != null) {
      final PText pDetails = new PText(textDetails);
      pDetails.setTextPaint(linkColor);
      pDetails.setGreekThreshold(0);
      pDetails.scale(textWidth / pDetails.getWidth());
      pDetails.setOffset(middle - (textWidth / 2), yOffset);
      inside.addChild(pDetails);

      yOffset += (int) pDetails.getFullBoundsReference().height;
    }

    // Half of the gap between the current yOffset and the top of the hole, one half each for
    // header and footer; for example, height 250, hole 30 and yOffset -235 give (-140 + 235)/2 =
    // 47.
    int textHeight = (((-height - ShelfSettings.cdHole) / 2) - yOffset) / 2;
    textWidth *= 1.2; // adjust for empty area in cd.

    if (!header.equals("")) {
      final PText pHeader = new PText(header);

      pHeader.setTextPaint(textColor);
      pHeader.setGreekThreshold(0);
      pHeader.scale(Math.min(textWidth / pHeader.getWidth(), textHeight / pHeader.getHeight()));
      // Each line is centred vertically in its half-gap slot and horizontally on middle.
      yOffset = (int) (yOffset + ((textHeight - pHeader.getFullBoundsReference().height) / 2.0));
      pHeader.setOffset(middle - (pHeader.getFullBoundsReference().width / 2.0), yOffset);
      inside.addChild(pHeader);

      yOffset += (int) pHeader.getFullBoundsReference().height;
    }

    if (!footer.equals("")) {
      final PText pFooter = new PText(footer);

      pFooter.setTextPaint(textColor);
      pFooter.setGreekThreshold(0);
      pFooter.scale(Math.min(textWidth / pFooter.getWidth(), textHeight / pFooter.getHeight()));
      yOffset = (int) (yOffset + ((textHeight - pFooter.getFullBoundsReference().height) / 2.0));
      pFooter.setOffset(middle - (pFooter.getFullBoundsReference().width / 2.0), yOffset);

      inside.addChild(pFooter);
    }

    // The title area runs from the hole's bottom edge to two margins above the disc bottom; for
    // example, height 250, hole 30 and space 10 give yOffset -110 and textHeight 90.
    yOffset = ((ShelfSettings.cdHole - height) / 2);
    textHeight = -(2 * ShelfSettings.space) - yOffset;

    if (!text.equals("") && (textHeight > (ShelfSettings.space / 2))) {
      final PText pText = new PText(text);
      pText.setFont(pText.getFont().deriveFont(getTitleSize()));

      pText.setTextPaint(textColor);
      pText.setGreekThreshold(0);

      // Unlike paper covers, the title is wrapped only when it does not fit as a single line.
      if ((pText.getHeight() > textHeight) || (pText.getWidth() > textWidth)) {
        pText.setConstrainWidthToTextWidth(false);
        pText.setWidth(textWidth);

        if (pText.getHeight() > textHeight) {
          final double fact = 2 / (1 + (pText.getHeight() / textHeight));
          pText.setWidth(textWidth / fact);
          pText.scale(Math.min(textHeight / pText.getHeight(), fact));
        }
      }
      // Centred on middle plus half a margin.
      pText.setOffset(ShelfSettings.space / 2 + (middle - (pText.getFullBoundsReference().width / 2.0)), yOffset);

      inside.addChild(pText);
    }

    return inside;
  }

  private void addCDInside() {
    // Same flow as addInside, but drawn behind the CD cover and painted in the bar color.
    if (this.inside == null) {
      this.inside = createCDInside(getBookWidth(), getBookHeight(), ShelfSettings.textColor, ShelfSettings.linkColor,
          getTextProperty("headerInside"), getTextProperty("textInside"), getDetailsURL(), getTextProperty("detailsText"),
          getTextProperty("footerInside"));
      this.inside.setPaint(ShelfSettings.barColorCD);
      this.frontInside.addChild(this.inside);

      this.inside.moveInBackOf(getCDFront());
    }
  }

  private PNode getCDFrontInside() {
    if (this.frontInside == null) {
      this.frontInside = new PNode();
      this.frontInside.addChild(getCDFront());
      // Same container as getFrontInside, holding the CD cover instead.
      this.frontInside.transformBy(this.transFront);
    }
    return this.frontInside;
  }

  // create spine

  /** creates spine from default values. */
  private PPath createSpine(int thickness, final int height, final String header, final String text, final String footer,
      final Color textColor) {
    // The spine rectangle uses the given thickness; the hardcover branch later lowers only the
    // local copy used for text layout.
    final PPath spine = new PPath(new Rectangle2D.Float(0, -height, thickness, height), null);
    spine.setStrokePaint(null);

    if (isThin()) {
      // Thin spines use a font about as tall as the spine is wide, less a quarter margin and one
      // unit.
      final int spineWidth = thickness - (ShelfSettings.space / 4);
      final int textWidth = height - ShelfSettings.space;
      final int yOffset = -ShelfSettings.space / 2;

      // An empty title leaves a bare spine; header and footer are not drawn on thin spines.
      if (text.equals("")) {
        return spine;
      }

      // adjust letters in spine to a given width
      final PText pText = new PText(text);

      pText.setTextPaint(textColor);
      pText.setFont(pText.getFont().deriveFont(spineWidth - 1.0f));

      pText.setConstrainHeightToTextHeight(false);
      pText.setGreekThreshold(0);

      // Only shrinks, never enlarges, so the text fits the height less one margin.
      if (pText.getWidth() > textWidth) {
        pText.scale(textWidth / pText.getWidth());
      }

      // The offset is set before rotate, so the rotation pivots on the text's origin; after the
      // quarter turn its height spans the spine width, hence the centring by (thickness -
      // height)/2.
      pText.setOffset((thickness - pText.getFullBoundsReference().height) / 2.0, yOffset);
      pText.rotate(-Math.PI / 2);
      spine.addChild(pText);
    } else {
      int textWidth = height;
      final int xOffset = ShelfSettings.space / 4;
      int yOffset = ShelfSettings.space - height;
      int yBOffset = -ShelfSettings.space;

      // Hardcover spines leave room for bulges: the header moves down one more margin, the footer
      // up half a margin, and the text width shrinks by a quarter margin.
      if (hasBulge()) {
        yOffset += ShelfSettings.space;
        yBOffset += ShelfSettings.space / 2;
        thickness -= ShelfSettings.space / 4;
      }
      final int spineWidth = thickness - (ShelfSettings.space / 2);

      if (!header.equals("")) {
        final PText pHeader = new PText(header);

        pHeader.setTextPaint(textColor);
        pHeader.setGreekThreshold(0);
        pHeader.setOffset(xOffset, yOffset);
        // Header and footer are scaled to the spine width only, with no height cap.
        pHeader.scale(spineWidth / pHeader.getWidth());
        yOffset += (int) pHeader.getFullBoundsReference().height + ShelfSettings.space;
        // textWidth here is the length along the spine left for the rotated title; after the
        // header it equals -yOffset.
        textWidth -= height + yOffset;
        spine.addChild(pHeader);
      } else {
        textWidth -= ShelfSettings.space;
      }

      if (!footer.equals("")) {
        final PText pFooter = new PText(footer);

        pFooter.setTextPaint(textColor);
        pFooter.setGreekThreshold(0);
        pFooter.scale(spineWidth / pFooter.getWidth());
        yBOffset -= (int) pFooter.getFullBoundsReference().height;
        pFooter.setOffset(xOffset, yBOffset);
        spine.addChild(pFooter);
        yBOffset -= ShelfSettings.space;
      }
      // Takes off everything from the footer's top down to the spine bottom.
      textWidth -= -yBOffset;

      if (!text.equals("") && (textWidth > ShelfSettings.space)) {
        final PText pText = new PText(text);

        pText.setTextPaint(textColor);
        pText.setGreekThreshold(0);

        pText.setConstrainWidthToTextWidth(false);
        pText.setWidth(textWidth);

        // The same trade of lines for scale as on the cover, but measured against the spine width.
        if (pText.getHeight() > spineWidth) {
          final double fact = 2 / (1 + (pText.getHeight() / spineWidth));
          pText.setWidth(textWidth / fact);
          pText.scale(Math.min(spineWidth / pText.getHeight(), fact));
        }

        // Anchored at yBOffset, just above the footer, and rotated to read upward, so the title
        // extends toward the header.
        pText.setOffset((thickness - pText.getFullBoundsReference().height) / 2.0, yBOffset);
        pText.rotate(-Math.PI / 2);
        spine.addChild(pText);
      }
    }

    return spine;
  }

  private PPath getSpine() { // build and retrieve default spine
    if (this.spine == null) {
      this.spine =
          createSpine(getThickness(), getBookHeight(), getTextProperty("headerSpine"), getTextProperty("textSpine"),
              getTextProperty("footerSpine"), ShelfSettings.getContrastingColor(getSpineColor()));
      this.spine.setPaint(getSpineColor());
    }
    return this.spine;
  }

  // create pages

  private PPath createPages(final int thickness, final int depth) {
    final PPath pages = new PPath(new Rectangle2D.Float(0, -depth, thickness, depth), null);
    pages.setStrokePaint(null);

    return pages;
  }

  private PPath getPages() {
    if (this.pages == null) {
      this.pages = createPages(getThickness(), getBookWidth());
      // The page face uses the page color passed through lightness with shadowFactor, like the
      // cover paint.
      this.pages.setPaint(ShelfSettings.lightness(ShelfSettings.pageColor, ShelfSettings.shadowFactor));
      this.pages.transformBy(this.transPages);
    }
    return this.pages;
  }

  // create bulges

  private PPath createBulge(final int thickness, final float height) {
    // The lower half of an ellipse thickness wide and height tall, closed by its chord (start
    // 180°, extent 180°), running from y = -1 down to height/2 - 1.
    final PPath bulge = new PPath(new Arc2D.Float(0, -height / 2.0f - 1, thickness, height, 180, 180, Arc2D.CHORD), null);
    bulge.setStrokePaint(null);

    return bulge;
  }

  private PPath getTopBulge() {
    if (this.topBulge == null) {
      this.topBulge = createBulge(getThickness(), getBulgeHeight());
      this.topBulge.setPaint(ShelfSettings.lightness(ShelfSettings.pageColor, ShelfSettings.shadowFactor));
      // transTopBulge moves it up by the book height to the spine's top edge.
      this.topBulge.transformBy(this.transTopBulge);
    }
    return this.topBulge;
  }

  private PPath getBottomBulge() {
    if (this.bottomBulge == null) {
      this.bottomBulge = createBulge(getThickness(), getBulgeHeight());
      // Spine-colored and untransformed, so it hangs below the spine's bottom edge.
      this.bottomBulge.setPaint(getSpineColor());
    }
    return this.bottomBulge;
  }

  /**
   * Hits are tested only against the spine and the cover container's full bounds; the page face
   * and the bulges are not tested.
   */
  @Override
  public boolean intersects(final Rectangle2D aBounds) {
    // test if spine and frontInside.frontImageSmall (visible when flat) are
    // intersected by aBounds;

    if (getSpine().getFullBoundsReference().intersects(aBounds)
        || getFrontInside().getFullBoundsReference().intersects(aBounds)) {
      return true;
    }
    return false;
  }
}
