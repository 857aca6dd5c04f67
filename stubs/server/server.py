#!/usr/bin/env python3
# Stand-in for the shop's servers (catalogue zip, start-up ping, token and price-alert endpoints,
# product images, JSON endpoints); not the real servers. Python 3 standard library only.
# HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with .gen/server.crt and .gen/server.key.
# Test control on any host: /_stub/received, /_stub/reset, /_stub/fail?path=..., /_stub/cut?path=... (the body
# ends halfway, under the whole length), /_stub/pass?path=... (ends a failure or cut)

import io
import json
import os
import shutil
import sqlite3
import ssl
import struct
import sys
import tempfile
import threading
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
GEN = os.path.join(HERE, ".gen")

lock = threading.Lock()
received = []
failing = set()
cutting = set()


def build_zip():
	tmp = tempfile.mkdtemp(prefix="stub-catalogue-")
	db = os.path.join(tmp, "yougrdb2.sqlite3")
	con = sqlite3.connect(db)
	with open(os.path.join(HERE, "catalogue.sql"), encoding="utf-8") as f:
		con.executescript(f.read())
	con.commit()
	con.close()
	buf = io.BytesIO()
	with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
		z.write(db, "yougrdb2.sqlite3")
	shutil.rmtree(tmp)
	return buf.getvalue()


def png(name):
	h = zlib.crc32(name.encode("utf-8"))
	rgb = bytes([(h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF])
	w = 32

	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

	raw = b"".join(b"\x00" + rgb * w for _ in range(w))
	return (b"\x89PNG\r\n\x1a\n"
		+ chunk(b"IHDR", struct.pack(">IIBBBBB", w, w, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(raw))
		+ chunk(b"IEND", b""))


ZIP = build_zip()


class Handler(BaseHTTPRequestHandler):

	def setup(self):
		self.request.settimeout(30)
		if isinstance(self.request, ssl.SSLSocket):
			self.request.do_handshake()
		BaseHTTPRequestHandler.setup(self)

	def host(self):
		return (self.headers.get("Host") or "").split(":")[0]

	def record(self, path, form):
		scheme = "https" if isinstance(self.request, ssl.SSLSocket) else "http"
		received.append({"host": self.host(), "path": path, "scheme": scheme, "form": form})

	def send(self, code, body, ctype, length=None):
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body) if length is None else length))
		self.end_headers()
		if self.command != "HEAD":
			self.wfile.write(body)

	def html(self, code=200):
		self.send(code, b"<html><body>stub</body></html>", "text/html; charset=utf-8")

	def do_HEAD(self):
		self.do_GET()

	def do_GET(self):
		url = urlsplit(self.path)
		path = url.path
		if path.startswith("/_stub/"):
			self.control(path, parse_qs(url.query))
			return
		with lock:
			fail = path in failing
		if fail:
			self.html(500)
		elif path.endswith("/iapp/yougrdb4.zip"):
			with lock:
				self.record(path, {})
				cut = path in cutting
			if cut:
				self.close_connection = True
				self.send(200, ZIP[:len(ZIP) // 2], "application/zip", len(ZIP))
			else:
				self.send(200, ZIP, "application/zip")
		elif "/images/" in path and path.endswith(".png"):
			self.send(200, png(os.path.basename(path)), "image/png")
		else:
			self.html()

	def do_POST(self):
		url = urlsplit(self.path)
		length = int(self.headers.get("Content-Length") or 0)
		body = self.rfile.read(length).decode("utf-8", "replace")
		form = dict((k, v[0]) for k, v in parse_qs(body, keep_blank_values=True).items())
		with lock:
			self.record(url.path, form)
			fail = url.path in failing
		if fail:
			self.html(500)
		elif "-mvc/" in url.path or "/mvc/" in url.path:
			self.send(200, json.dumps({"status": "OK"}).encode("utf-8"), "application/json")
		elif url.path.endswith(".php"):
			self.send(200, b"OK", "text/plain")
		else:
			self.html()

	def control(self, path, query):
		with lock:
			if path == "/_stub/received":
				body = json.dumps(received)
			elif path == "/_stub/reset":
				del received[:]
				failing.clear()
				cutting.clear()
				body = "{}"
			elif path == "/_stub/fail":
				failing.update(query.get("path", []))
				body = json.dumps(sorted(failing))
			elif path == "/_stub/cut":
				cutting.update(query.get("path", []))
				body = json.dumps(sorted(cutting))
			elif path == "/_stub/pass":
				failing.difference_update(query.get("path", []))
				cutting.difference_update(query.get("path", []))
				body = json.dumps(sorted(failing))
			else:
				self.html(404)
				return
		self.send(200, body.encode("utf-8"), "application/json")

	def log_message(self, fmt, *args):
		sys.stdout.write("%s %s %s\n" % (self.host(), self.address_string(), fmt % args))
		sys.stdout.flush()


def main():
	http = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
	https = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
	ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	ctx.load_cert_chain(os.path.join(GEN, "server.crt"), os.path.join(GEN, "server.key"))
	https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
	threading.Thread(target=https.serve_forever, daemon=True).start()
	print("stub server: http 127.0.0.1:80, https 127.0.0.1:443, zip %d bytes" % len(ZIP), flush=True)
	http.serve_forever()


if __name__ == "__main__":
	main()
