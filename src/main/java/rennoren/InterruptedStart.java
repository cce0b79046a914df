package rennoren;

/**
 *  A main method that runs the normal RennoRenApp startup steps up to the
 *  music database initialization, and then exits.
 */
public class InterruptedStart {
	/**
	 * The steps run in the same order as the full start because each one depends on state the
	 * previous one set up.
	 */
	public static void main(String[] args) {
		RennoRenApp app = new RennoRenApp();
		app.parseArgs(args);
		app.checkPulpPathExists();
		app.initializeSettings();
		app.initializeGroupsAndUsers();
		app.initializeLogger();
		app.getXMLLocation();
		app.initializeMusicDatabase();
		// Exits explicitly so the process ends right after the database is built.
		System.exit(0);
	}
}
