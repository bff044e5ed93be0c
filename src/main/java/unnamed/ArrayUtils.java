package unnamed;

import java.lang.reflect.Array;

public final class ArrayUtils {
  /**
   * Grows the array when full, so callers must keep the returned array because it may be a new
   * one. currentSize is the element count, not the length.
   */
  public static int[] appendInt(int[] arr, int currentSize, int element) {
    if (currentSize + 1 > arr.length) {
      int[] newArr = new int[newCapacity(currentSize)];
      System.arraycopy(arr, 0, newArr, 0, currentSize);
      arr = newArr;
    }
    arr[currentSize] = element;
    return arr;
  }

  /**
   * Appends {@code element} to {@code array}, growing the array if it is full.
   * @param array array that the element will be appended to.
   * @param currentSize current number of elements in the array
   * @param element element to append.
   * @return the array holding the element
   */
  public static <T> T[] appendObject(final T[] array, int currentSize, final T element) {
    if (currentSize + 1 > array.length) {
      // Array.newInstance keeps the runtime component type, so the cast to T[] holds.
      @SuppressWarnings("unchecked")
      T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(),
          newCapacity(currentSize));
      System.arraycopy(array, 0, newArray, 0, currentSize);
      // The new array has room, so this recursive call goes straight to the store below.
      return appendObject(newArray, currentSize, element);
    }
    array[currentSize] = element;
    return array;
  }

  /**
   * A size of 4 or less grows to 8, and larger sizes double. For example, 3 gives 8 and 10 gives
   * 20.
   */
  public static int newCapacity(int currentSize) {
    // Small arrays grow to 8, larger ones double.
    return currentSize <= 4 ? 8 : currentSize * 2;
  }
}
