/*
 * Scans output chunk by chunk for the first place to inject content, using one LocationFinder per
 * configured location. Each findInjectionPoint call points the buffer fields at the caller's data,
 * runs doFind, then clears them; the match and the running byte total persist across calls until
 * recycle. Locations come from a dynamic property unless passed to the constructor.
 */
package oracle.apmaas.agent.probe.jsp.system;

import java.util.ArrayList;
import java.util.StringTokenizer;

import oracle.apmaas.agent.instrumentation.definition.DynamicPropertyString;

public class InjectionInfo {
  public final int HEAD_SEARCH_LIMIT = 131072; // no injection point is searched beyond the first 128k of output

  /**
   * One per instance, so it is guarded by the instance's own lock like the rest of its state.
   */
  private final byte[] singleData = new byte[1];

  public static final DynamicPropertyString dynamicLocation = InjectionPropertyManager.addDynamicPropertyString("oracle.apmaas.agent.browser.injectionLocation", "after_head,before_script",
    new InjectionPropertyListener() {
        @Override
        public void update(String key, Object value) {
          if (isEmpty(dynamicLocation.value))
            dynamicLocation.value = "after_head,before_script";
          checkEOF(dynamicLocation.value);
        }
      });

  /**
   * Shared by all instances and set only from the dynamic property, never from constructor-given
   * locations.
   */
  private static boolean eofInjection;

  private boolean alreadyModified;
  private int state;
  private int totalBytes;
  private int offset;
  private int count;
  private char[] cdata;
  private byte[] bdata;

  private LocationFinder[] finders;
  private LocationFinder successfulFinder;
  private String currentLocation;
  private boolean allowChange;

  static {
    checkEOF(dynamicLocation.value);
  }

  /**
   * Tokens are trimmed and compared case-sensitively: "after_head, EOF" sets the flag, "eof" does
   * not.
   */
  private static void checkEOF(String value) {
    if (value != null) {
      StringTokenizer st = new StringTokenizer(value, ",");
      while (st.hasMoreTokens()) {
        if (InjectionLocation.EOF.name().equals(st.nextToken().trim())) {
          eofInjection = true;
          return;
        }
      }
    }
    eofInjection = false;
  }

  public static boolean supportEOF() {
    return eofInjection;
  }

  public static boolean isEmpty(String s) {
    return s == null || s.trim().length() == 0;
  }

  public InjectionInfo() {
    allowChange = true;
    constructFinders(dynamicLocation.value);
  }

  public InjectionInfo(String locations) {
    allowChange = false;
    constructFinders(locations);
  }

  /**
   * Blank and EOF entries get no finder, so "after_head,,EOF" yields one finder; list order
   * decides which finder wins a tie.
   */
  private void constructFinders(String locations) {
    currentLocation = locations;
    ArrayList<String> goodLocations = new ArrayList<String>();
    StringTokenizer st = new StringTokenizer(locations, ",");
    while (st.hasMoreTokens()) {
      String value = st.nextToken().trim();
      if (!isEmpty(value) && !InjectionLocation.EOF.name().equals(value)) {
        goodLocations.add(value);
      }
    }
    finders = new LocationFinder[goodLocations.size()];
    for (int i = 0; i < finders.length; i++)
      finders[i] = new LocationFinder(goodLocations.get(i).trim());
  }

  /**
   * Without this, alreadyModified and totalBytes keep later searches returning -1. Finders are
   * rebuilt only for property-driven instances whose property changed; otherwise each finder is
   * reset.
   */
  public synchronized void recycle() {
    alreadyModified = false;
    count = 0;
    offset = 0;
    totalBytes = 0;
    state = 0;
    cdata = null;
    bdata = null;
    successfulFinder = null;
    if (allowChange && (currentLocation == null || !currentLocation.equals(dynamicLocation.value))) {
      constructFinders(dynamicLocation.value);
    } else {
      for (LocationFinder finder : finders) {
        finder.recycle();
      }
    }
  }

  /**
   * Returns an index into data that already includes offset, or -1; the buffer reference is
   * cleared afterwards so the array is not kept.
   */
  public synchronized int findInjectionPoint(byte[] data, int offset, int count) {
    this.bdata = data;
    this.offset = offset;
    this.count = count;
    int ret = doFind();
    this.bdata = null;
    this.count = 0;
    this.offset = 0;
    return ret;
  }

  public synchronized int findInjectionPoint(char[] data, int offset, int count) {
    this.cdata = data;
    this.offset = offset;
    this.count = count;
    int ret = doFind();
    this.cdata = null;
    this.count = 0;
    this.offset = 0;
    return ret;
  }

  /**
   * Feeds one byte through the reusable singleData array; a hit returns 0 plus the finder's shift.
   */
  public synchronized int findInjectionPoint(int data) {
    this.bdata = singleData;
    singleData[0] = (byte) data;
    this.offset = 0;
    this.count = 1;
    int ret = doFind();
    this.bdata = null;
    this.count = 0;
    this.offset = 0;
    return ret;
  }

  public synchronized InjectionLocation getInjectionLocation() {
    if (successfulFinder != null) {
      return successfulFinder.getLocation();
    } else
      return InjectionLocation.unknown;
  }

  /**
   * A match or any exception stops all searching until recycle. totalBytes grows by the full count
   * even when the scan is cut short: with totalBytes 131000 and count 2000, 1072 chars are scanned
   * and the total becomes 133000, so every later call returns -1.
   */
  private int doFind() {
    if (alreadyModified || totalBytes >= HEAD_SEARCH_LIMIT) {
      return -1;
    } else {
      int modificationIndex = -1;
      try {
        modificationIndex = findModificationIndex();
      } catch (Exception exc) {
        alreadyModified = true;
      }
      if (modificationIndex > -1)
        alreadyModified = true;
      totalBytes += count;
      return modificationIndex;
    }
  }

  /**
   * Bytes are widened one at a time, not decoded as text.
   */
  private char getData(int i) {
    if (cdata != null)
      return cdata[i];
    else if (bdata != null)
      return (char) bdata[i];
    else
      return 0;
  }

  /**
   * Each char is lowercased and offered to the finders in order; the first match wins and later
   * finders skip that char. The result is that char's index plus the winning finder's shift.
   */
  private int findModificationIndex() {
    for (int i = offset; i < offset + Math.min(count, HEAD_SEARCH_LIMIT - totalBytes); i++) {
      char c = Character.toLowerCase(getData(i));

      for (LocationFinder finder : finders) {
        if (finder.matchChar(c)) {
          successfulFinder = finder;
          break;
        }
      }
      if (successfulFinder != null)
        return i + successfulFinder.getShift();
    }

    return -1;
  }
}
