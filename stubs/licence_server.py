"""Stand-in for the subscription (licence) server, not the real one: a small HTTP server on
localhost that refuses every check. It answers in the reply format DanMidlet.checkLicense
parses, return=<code>;msg=<text>;, naming the gameid it was asked about, and never return=0.
Start: python3 stubs/licence_server.py [port]   (default 8765, the JAD's URL_CHECK)"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse


class Refuse(BaseHTTPRequestHandler):
    def do_GET(self):
        gameid = parse_qs(urlparse(self.path).query).get("gameid", ["(none)"])[0]
        body = ("return=1;msg=no subscription for game %s;" % gameid).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Refuse).serve_forever()
