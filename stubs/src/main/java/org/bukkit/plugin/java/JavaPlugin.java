// Stand-in for the Paper server API, written for this project.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** A plug-in's main class. The server creates it, calls init, then onEnable; onDisable when it stops. */
public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;

    public final void init(String name, File dataFolder) {
        this.name = name;
        this.dataFolder = dataFolder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            // The record's level is dropped, so warnings and severe errors print like plain lines,
            // unlike Paper's plug-in logger.
            @Override public void publish(LogRecord record) { Bukkit.getServer().log("[" + name + "] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}
    @Override public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return Bukkit.getServer(); }
    public InputStream getResource(String file) { return getClass().getClassLoader().getResourceAsStream(file); }

    /** Only a command this plug-in's plugin.yml names. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = getServer().getPluginCommand(name);
        // There is no fallback to the plugin-prefixed command name, which Paper's getCommand also
        // tries.
        return command != null && command.getPlugin() == this ? command : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // The jar's config.yml is not taken as defaults here, so keys missing from the file stay
        // unset.
        config = new FileConfiguration();
        try { config.load(configFile()); } catch (IOException e) { logger.severe("Cannot load " + configFile() + ": " + e); }
    }

    public void saveConfig() {
        try { getConfig().save(configFile()); } catch (IOException e) { logger.severe("Cannot save " + configFile() + ": " + e); }
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        try (InputStream in = getResource("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            logger.severe("Cannot write " + configFile() + ": " + e);
        }
    }

    private File configFile() { return new File(dataFolder, "config.yml"); }
}
