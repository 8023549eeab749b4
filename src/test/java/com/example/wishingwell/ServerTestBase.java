/*
 * Starts a StandInServer in a per-test temp folder, loads the plugin from target/classes and keeps
 * everything it prints in one buffer for log(). Tests drive it with console lines and ticks, and
 * read players, the world and config.yml from it.
 */
package com.example.wishingwell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/**
 * 测试基类：在临时目录启动替身服务器，像服务器那样从 target/classes 加载插件，再像控制台和玩家那样操作它
 */
abstract class ServerTestBase {
    @TempDir
    File dir;
    /**
     * restart() reuses this buffer, so log() keeps lines from before a restart.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;
    private Console console;

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(dir, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
        console = new Console(server);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * The folder stays the same, so the saved config.yml survives.
     */
    void restart() throws Exception {
        server.stop();
        startServer();
    }

    // 依次执行控制台的行，wait 立即推进相应的刻数
    void run(String... lines) {
        for (String line : lines) {
            // The ticks for a line pass before the next line runs.
            ticks(console.run(line));
        }
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    String log() {
        return output.toString(StandardCharsets.UTF_8);
    }

    String messages(String playerName) {
        // Color codes are stripped so tests can match plain text.
        return player(playerName).getMessages().stream().map(ChatColor::stripColor).collect(Collectors.joining("\n"));
    }

    StandInPlayer player(String name) {
        return server.player(name);
    }

    StandInWorld world() {
        return server.world();
    }

    File configFile() {
        return new File(dir, "plugins/WishingWell/config.yml");
    }

    /**
     * Loads from disk on each call, so it shows what the plugin saved.
     */
    FileConfiguration config() throws IOException {
        FileConfiguration config = new FileConfiguration();
        config.load(configFile());
        return config;
    }
}
