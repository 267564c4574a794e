// Stand-in for the Paper server API, written for this project.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration kept in a YAML file. */
public class FileConfiguration extends ConfigurationSection {
    public void load(File file) throws IOException {
        values.clear();
        // A missing file leaves this empty here, where Bukkit's load throws FileNotFoundException.
        if (!file.exists()) return;
        if (new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> m) m.forEach((k, v) -> values.put(String.valueOf(k), fromYaml(v)));
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(this)));
    }
}
