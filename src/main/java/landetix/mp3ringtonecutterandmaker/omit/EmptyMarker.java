/*
 * Declares an empty package-private class with no fields or methods.
 */
package landetix.mp3ringtonecutterandmaker.omit;

class EmptyMarker {
    
}
