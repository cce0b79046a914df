/*
 * Stand-in for the iTunes COM binding that RateItemAction calls on Windows. iTunes can't run
 * here: this gives an iTunes application with no library.
 */
package GalreRen;

public abstract class ClassFactory {
	public static IiTunes createiTunesApp() {
		// Only builds the stub object, where the real factory starts iTunes through COM.
		return new IiTunes();
	}
}
