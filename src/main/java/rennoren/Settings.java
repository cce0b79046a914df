package rennoren;

import com.Ostermiller.util.UberProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Master class for reading and writing directive values
 *
 */
public class Settings {
	// All of the directives that can appear in config.ini must be listed here
	public enum Directives {
		/**
		 * Each constant maps to the key string used in the ini files.
		 */
		SHOW_INSTRUCTIONS_DIALOG("show_instructions_dialog"),
		START_PLAYING("start_playing"),
		PORT("port"), USER_MANAGEMENT_ENABLED("user_management_enabled"),
		LOG_FILE("log_file"), LOG_CONSOLE("log_console"), LOG_LEVEL("log_level"),
		DEV("dev"), XML_LOCATION("xml_location"), FOOTER("footer"); 
		
		
		
		private String identifier;
		
		Directives(String identifier){
			this.identifier = identifier;
		}
		
		public String getIdentifier(){
			return identifier;
		}
	};
	
	private static final String customSettingsPath = RennoRenApp.PULP_PATH + "/config.ini";
	/**
	 * One shared store holds both defaults and user values, with user values loaded last.
	 */
	private static UberProperties settings = new UberProperties();
	
	// config options set through the command line
	private static Map<Directives, String> overriddenSettings = new HashMap<Directives, String>();
	
	/*
	 * Opens the default config file in resources/config_defaults.ini, reads in all the directives,
	 * and then opens a writable file at RennoRenApp.PULP_PATH/config.ini, creates it
	 * if it doesn't exist, and reads in all of its directives, overwriting the previous
	 * values.
	 */
	public static void init(){
		// The defaults must ship inside the jar; without them startup fails outright.
		InputStream defaultConfigFileStream = Settings.class.getResourceAsStream("resources/config_defaults.ini");
		if(defaultConfigFileStream == null){
			throw new RuntimeException("Couldn't open config_defaults.ini (1)");
		}
		try {
			// Defaults go in first so that the user file, loaded second, overrides any key it
			// repeats.
			settings.load(defaultConfigFileStream);
		} catch (IOException ex) {
			throw new RuntimeException("Couldn't open config_defaults.ini (1)");
		}
		
		// Save the comment of the default config file
		String settingsComment = settings.getComment();
		
		// An empty config.ini is created on first run so the later load and save have a file to
		// use.
		if(!checkCustomSettingsExists()){
			throw new RuntimeException("Couldn't create file " + customSettingsPath);
		}
		
		InputStream configFileStream;
		try {
			configFileStream = new FileInputStream(customSettingsPath);
		} catch (FileNotFoundException ex) {
			throw new RuntimeException("Couldn't open config.ini (1)");
		}
		
		try {
			settings.load(configFileStream);
		} catch (IOException ex) {
			throw new RuntimeException("Couldn't open config.ini (2)");
		}
		
		// Restore the comment that we stole 
		settings.setComment(settingsComment);
		
		try {
			defaultConfigFileStream.close();
			configFileStream.close();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Allow the caller to specify config options from the command line
	 * 
	 * @param overriddenSettings
	 */
	public static void setOverriddenSettings(Map<Directives, String> overriddenSettings){
		// The map is stored as given, not copied, so later changes by the caller still take
		// effect.
		Settings.overriddenSettings = overriddenSettings;
	}
	
/*	 * Checks to see if the custom settings file exists, and creates one
	 * if it doesn't. Returns true if the file exists or was created,
	 * and false if it can't create one.
	 */
	private static boolean checkCustomSettingsExists(){
		File settingsFile = new File(customSettingsPath);
		if(settingsFile.exists()){
			return true;
		}
		else {
			try {
				// A false result from createNewFile, meaning the file appeared meanwhile, still
				// counts as success.
				settingsFile.createNewFile();
				return true;
			} catch (IOException ex) {
				return false;
			}
		}
	}
	
	public static boolean isOverridden(Directives directive){
		return overriddenSettings.containsKey(directive);
	}
	
	/*
	 * Returns the value of a particular configuration directive. If a config
	 * option was overriden by the user by passing it in on the command line
	 * return the value from command line
	 */
	public static String get(Directives directive){
		// Command-line values always win over both files and are never written by save().
		if(Settings.isOverridden(directive)){
			return overriddenSettings.get(directive);
		}
		// Returns null when the key is in neither file.
		return settings.getProperty(directive.getIdentifier());
	}
	
	/*
	 * Sets the value of a particular configuration directive to a new value,
	 * but does not write the change to the custom settings file. To write
	 * the change to disk, call save().
	 */
	public static void set(Directives directive, String value){
		// This writes to the file-backed store, so a command-line override still masks the new
		// value in get().
		settings.setProperty(directive.getIdentifier(), value);
	}
	
	/*
	 * Writes out the configuration directives to the custom config file.
	 */
	public static boolean save(){
		OutputStream out = null;
		boolean success = false;
		
		try {
			// The whole file is rewritten from memory, defaults included.
			out = new FileOutputStream(customSettingsPath);
			settings.save(out);
			success = true;
		} catch(IOException ex){
			Logger.warn("Couldn't write setting option to config file");
			success = false;
		}
		finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				// A failed close reports failure even if the write itself succeeded.
				return false;
			}
		}
		return success;
	}
}
