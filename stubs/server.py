# Stand-in for the app's server, on this machine's loopback: keeps driver accounts per session
# token, loaded at start from accounts.json beside it, and answers the app's three form-encoded
# POSTs. Usage: python3 stubs/server.py [port], 8089 by default.
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "accounts.json")) as f:
    accounts = json.load(f)

# what each update stores of the form
STORED = {
    "update_account_driver": ["driver_license_plate", "driver_model", "driver_status"],
    "update_account_driver_order": ["driver_license_plate", "driver_model", "driver_order", "driver_lat", "driver_lng"],
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        name = self.path.strip("/")
        token = form.get("token")
        if name != "view_account_driver" and name not in STORED:
            return self.send_error(404)
        if token not in accounts:
            answer = {"error": True, "error_msg": "Session not found, please sign in again"}
        elif name == "view_account_driver":
            answer = {"error": False, "account": accounts[token]}
        else:
            account = accounts[token] = accounts[token] or {}
            account.update({k: form[k] for k in STORED[name] if k in form})
            answer = {"error": False, "message": "Driver account saved"}
        data = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8089), Handler).serve_forever()
