/*
 * Declares an empty public class with no fields or methods.
 */
package tw.org.miroria.android.LifeStudydrm;

public class a06menu {
	
}
