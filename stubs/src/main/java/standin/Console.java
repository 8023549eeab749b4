// 替身（stubs/）：替身服务器的控制台：加载命令行给出的插件 jar，从标准输入逐行读取，实时以每秒 20 刻运行。
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Console {
    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), out);
        for (String path : args) {
            server.load(new File(path));
        }
        Console console = new Console(server);
        boolean echo = System.console() == null; // 管道输入时回显每一行，便于阅读
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                out.println(e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long resumeTick = 0;
        long nextTick = System.nanoTime();
        while (true) {
            while (server.getCurrentTick() >= resumeTick && !lines.isEmpty()) {
                String line = lines.poll();
                if (echo) {
                    out.println("> " + line);
                }
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                resumeTick = server.getCurrentTick() + console.run(line);
            }
            server.tick();
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
        }
    }

    /**
     * 执行控制台的一行，返回读下一行之前要等待的刻数
     */
    public int run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> server.join(words[1]);
                case "quit" -> server.player(words[1]).setOnline(false);
                case "op" -> server.player(words[1]).setOp(true);
                case "perm" -> server.player(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
                case "tp" -> server.player(words[1]).teleport(new Location(server.world(),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        words.length > 6 ? Float.parseFloat(words[5]) : 0, words.length > 6 ? Float.parseFloat(words[6]) : 0));
                case "drop" -> server.player(words[1]).drop(new ItemStack(
                        Material.valueOf(words[2].toUpperCase(Locale.ROOT)), words.length > 3 ? rest(line, 3) : null));
                case "sudo" -> server.dispatch(server.player(words[1]), rest(line, 2));
                case "tab" -> server.print("补全: " + server.tabComplete(
                        words[1].equals("console") ? server.getConsole() : server.player(words[1]), rest(line, 2)));
                case "wait" -> {
                    return (int) Math.round(Double.parseDouble(words[1]) * 20);
                }
                case "respawn" -> server.player(words[1]).respawn();
                case "status" -> status();
                default -> server.dispatch(server.getConsole(), line);
            }
        } catch (RuntimeException e) {
            server.print("无法执行 '" + line.trim() + "': " + e);
        }
        return 0;
    }

    // 前 n 个词之后的文本，保留末尾空格（补全需要）
    private static String rest(String line, int n) {
        return line.replaceFirst("^\\s*(\\S+\\s+){" + n + "}", "");
    }

    private void status() {
        StandInWorld world = server.world();
        server.print("世界 " + world.getName() + ": 下雨=" + world.hasStorm() + " 雷暴=" + world.isThundering()
                + " 时间=" + world.getTime() + " 闪电=" + world.getLightningCount());
        server.print("  粒子: " + world.getParticleCounts());
        server.print("  音效: " + world.getSoundCounts());
        server.print("  地上的物品: " + world.getItems());
        for (StandInPlayer p : server.allPlayers()) {
            server.print("玩家 " + p.getName() + (p.isOnline() ? " 在线" : " 离线") + (p.isOp() ? " op" : "")
                    + " @ " + StandInPlayer.format(p.getLocation()) + " 生命=" + p.getHealth()
                    + (p.isDead() ? " 已死亡" : ""));
            StringBuilder effects = new StringBuilder();
            p.getEffects().values().forEach(e -> effects.append(e.getType().getName()).append(" 级别").append(
                    e.getAmplifier() + 1).append(" 剩余").append(e.getDuration()).append("刻 "));
            server.print("  效果: " + effects);
            server.print("  背包: " + p.getInventoryContents());
            server.print("  听到的音效: " + p.getSoundsHeard());
        }
    }
}
