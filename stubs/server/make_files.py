#!/usr/bin/env python3
"""Stand-in content for the server stand-in: writes the placeholder files that catalog.json names
into stubs/server/files (solid-colour PNG images, a short WAV ringtone, live-wallpaper and
lock-screen packages as the app unpacks them, a tiny real APK made with aapt, video wallpapers' MP4 placeholders). Run it again to remake them."""
import json, os, struct, subprocess, tempfile, wave, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "files")


def png(path, w, h, rgb):
	row = b"\0" + bytes(rgb) * w
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
	data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
	data += chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b"")
	with open(path, "wb") as f:
		f.write(data)


def wav(path, seconds, hz):
	with wave.open(path, "wb") as f:
		f.setnchannels(1)
		f.setsampwidth(1)
		f.setframerate(8000)
		# a square wave: loud enough to hear, tiny to store
		period = 8000 // hz
		f.writeframes(bytes(200 if (i // (period // 2)) % 2 else 56 for i in range(8000 * seconds)))


def package(path, preview):
	# The engine reads adklwp.lwp from the unpacked folder; its first two little-endian ints are
	# the engine version the package needs (LwpUtil.getVersion).
	with zipfile.ZipFile(path, "w") as z:
		z.writestr("adklwp.lwp", struct.pack("<ii", 1, 0) + b"placeholder scene")
		z.write(preview, "preview.png")


def apk(path, package_name, label):
	# A real (unsigned, code-free) APK made by aapt, so the package manager reads its package
	# name and label from it.
	with tempfile.TemporaryDirectory() as tmp:
		manifest = os.path.join(tmp, "AndroidManifest.xml")
		with open(manifest, "w", encoding="utf-8") as f:
			f.write('<?xml version="1.0" encoding="utf-8"?>\n'
				'<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s"\n'
				'    android:versionCode="1" android:versionName="1.0">\n'
				'    <application android:label="%s" />\n'
				'</manifest>\n' % (package_name, label))
		if os.path.exists(path):
			os.remove(path)
		subprocess.check_call(["aapt", "package", "-M", manifest,
			"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", path])


def video(path):
	# A video wallpaper's file: an MP4 "ftyp" box and an empty "mdat", the start of an MP4 with
	# no frames; it is downloaded, stored and handed to the player, never decoded here.
	with open(path, "wb") as f:
		f.write(struct.pack(">I", 24) + b"ftypisom" + struct.pack(">I", 512) + b"isommp41")
		f.write(struct.pack(">I", 8) + b"mdat")


def main():
	os.makedirs(OUT, exist_ok=True)
	catalog = json.load(open(os.path.join(HERE, "catalog.json"), encoding="utf-8"))
	for name, spec in catalog["files"].items():
		path = os.path.join(OUT, name)
		kind = spec["kind"]
		if kind == "image":
			png(path, spec["w"], spec["h"], spec["rgb"])
		elif kind == "ring":
			wav(path, spec["seconds"], spec["hz"])
		elif kind == "package":
			package(path, os.path.join(OUT, spec["preview"]))
		elif kind == "apk":
			apk(path, spec["package"], spec.get("label", "Demo app"))
		elif kind == "video":
			video(path)


if __name__ == "__main__":
	main()
