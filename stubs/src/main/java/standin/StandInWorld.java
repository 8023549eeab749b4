// 替身（stubs/）：世界的最小替代：保存下雨、雷暴和时间；y 64 以下是实心方块；记下闪电、粒子和音效的次数。
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LightningStrike;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.event.weather.ThunderChangeEvent;
import org.bukkit.event.weather.WeatherChangeEvent;

public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private boolean storm;
    private boolean thundering;
    private long time;
    private int lightningCount;
    private final Map<String, Integer> particles = new TreeMap<>();
    private final Map<String, Integer> sounds = new TreeMap<>();
    final List<StandInEntity> items = new ArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean hasStorm() {
        return storm;
    }

    public boolean isThundering() {
        return thundering;
    }

    public long getTime() {
        return time;
    }

    public int getLightningCount() {
        return lightningCount;
    }

    public Map<String, Integer> getParticleCounts() {
        return particles;
    }

    Map<String, Integer> getSoundCounts() {
        return sounds;
    }

    @Override
    public void setStorm(boolean hasStorm) {
        if (storm != hasStorm) {
            // Bukkit skips the change when this event is cancelled; this stub changes the weather
            // anyway, and setThundering does the same.
            server.callEvent(new WeatherChangeEvent(this, hasStorm));
            storm = hasStorm;
        }
    }

    @Override
    public void setThundering(boolean thundering) {
        if (this.thundering != thundering) {
            server.callEvent(new ThunderChangeEvent(this, thundering));
            this.thundering = thundering;
        }
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    // 插件召来的闪电，伤害 3 格内的玩家
    @Override
    public LightningStrike strikeLightning(Location loc) {
        StandInEntity.Bolt bolt = new StandInEntity.Bolt(loc.clone());
        lightningCount++;
        server.callEvent(new LightningStrikeEvent(bolt, LightningStrikeEvent.Cause.CUSTOM));
        for (StandInPlayer player : server.getOnlinePlayers()) {
            // Only online living players within 3 blocks of the exact strike point are hit; other
            // entities, dropped items included, are untouched.
            if (player.getWorld() == this && !player.isDead() && player.getLocation().distance(loc) <= 3) {
                player.hitBy(bolt);
            }
        }
        return bolt;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return () -> y >= 64;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only counted per sound name; unlike the server, no nearby player's heard sounds are
        // recorded.
        sounds.merge(sound.name(), 1, Integer::sum);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        particles.merge(particle.name(), count, Integer::sum);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, T data) {
        // The data argument is dropped and extra becomes 0; only the count per particle name is
        // kept.
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, 0);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
    }

    // 地上的物品和此世界中的在线玩家
    List<StandInEntity> entities() {
        List<StandInEntity> result = new ArrayList<>(items);
        server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).forEach(result::add);
        return result;
    }

    public List<StandInEntity> getItems() {
        return items;
    }
}
