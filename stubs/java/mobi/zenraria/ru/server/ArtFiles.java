/*
 * The character's and the dances' files served by the stand-in game server, made at its start in
 * the forms the app reads, from stubs/resources/gameserver/art.json: an animation is a zip of
 * <top>/frames/*.png, solid-colour frames, then <top>/META-INF/frames.json (start, end, tags, frame);
 * a background ("image") a solid-colour PNG; a dance video the 20-byte header the player skips,
 * then its data; a dance audio a short silent WAV.
 */
package mobi.zenraria.ru.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ArtFiles {

    /** Each file art.json names, by its name in the catalogue. */
    static Map<String, byte[]> make() throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        JsonObject art = GameServer.read("art.json");
        for (String name : art.keySet()) {
            JsonObject spec = art.getAsJsonObject(name);
            int color = spec.has("color") ? Integer.parseInt(spec.get("color").getAsString().substring(1), 16) : 0;
            if (spec.has("frames")) {
                files.put(name, animation(name.substring(0, name.lastIndexOf('.')), spec, color));
            } else if (spec.has("image")) {
                JsonObject size = spec.getAsJsonObject("image");
                files.put(name, png(size.get("w").getAsInt(), size.get("h").getAsInt(), color));
            } else if (spec.get("media").getAsString().equals("video")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[20]);
                out.write(name.getBytes(StandardCharsets.UTF_8));
                files.put(name, out.toByteArray());
            } else {
                files.put(name, silence(8000));
            }
        }
        return files;
    }

    private static byte[] animation(String top, JsonObject spec, int color) throws IOException {
        JsonObject frame = spec.getAsJsonObject("frames").getAsJsonObject("frame");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Each frame a shade lighter than the one before, so the frames tell apart.
            for (int i = 0; i < spec.get("count").getAsInt(); i++) {
                zip.putNextEntry(new ZipEntry(String.format("%s/frames/f%02d.png", top, i)));
                zip.write(png(frame.get("w").getAsInt(), frame.get("h").getAsInt(), color + i * 0x101010));
                zip.closeEntry();
            }
            // After the frames: the app lists every entry with "/frames" in its name, this one too,
            // in the archive's order, and never draws the last one it lists.
            zip.putNextEntry(new ZipEntry(top + "/META-INF/frames.json"));
            zip.write(spec.get("frames").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** An opaque PNG of one colour (0xRRGGBB). */
    static byte[] png(int width, int height, int color) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (color >> 16);
                row[2 + x * 3] = (byte) (color >> 8);
                row[3 + x * 3] = (byte) color;
            }
            for (int y = 0; y < height; y++) deflate.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2);
        chunk(data, "IHDR", header.array());
        chunk(data, "IDAT", pixels.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream data, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        data.writeInt(body.length);
        data.write(name);
        data.write(body);
        data.writeInt((int) crc.getValue());
    }

    /** A mono 16-bit WAV of the given samples of silence at 8 kHz. */
    private static byte[] silence(int samples) {
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        wav.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        wav.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return wav.array();
    }
}
