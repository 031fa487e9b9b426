#!/usr/bin/env python3
"""Stand-in for a dScript module: a device, not rebuilt here (see README, "Stand-ins").

Speaks the module's serial protocol on standard input and output, so that socat can put it
behind a pty:  socat pty,raw,echo=0,link=/dev/ttyUSB9 EXEC:"python3 stubs/module/dscript_module.py 30 4 3"
Arguments: module id, version high, version low. It keeps a 16 KiB config memory, the web pages
and the program words it is sent, and logs each command on standard error.
"""
import select
import sys

HEADER = b"{dScript Cmd}"
REPLY_TIME = 0.5  # seconds to wait for FLASH_ERASE's optional parameters

module_id, v_high, v_low = (int(a) for a in sys.argv[1:4]) if len(sys.argv) > 3 else (30, 4, 3)
config = bytearray((i * 7 + 3) & 0xFF for i in range(16384))
web = {}
page = bytearray(b"\xff" * 256)
program = {}
stdin = sys.stdin.buffer.raw
stdout = sys.stdout.buffer


def log(*parts):
    print(*parts, file=sys.stderr, flush=True)


def read(n):
    data = b""
    while len(data) < n:
        chunk = stdin.read(n - len(data))
        if not chunk:
            sys.exit(0)
        data += chunk
    return data


def reply(data):
    stdout.write(bytes(data))
    stdout.flush()


def next_command():
    """Reads up to and including the next header, then returns the command code."""
    window = b""
    while window != HEADER:
        window = (window + read(1))[-len(HEADER):]
    return read(1)[0]


def main():
    global page
    while True:
        cmd = next_command()
        if cmd == 1:  # GET_VER
            log("GET_VER")
            reply([0x7B, 0x64, v_high, v_low, module_id, 0x7D])
        elif cmd == 14:  # GET_IP
            log("GET_IP")
            reply([127, 0, 0, 1])
        elif cmd == 10:  # WEB_ERASE
            web.clear()
            log("WEB_ERASE")
            reply([1])
        elif cmd == 11:  # WEB_LOAD_BLOCK
            offset, length = read(2)
            page[offset:offset + length] = read(length)
            reply([1])
        elif cmd == 12:  # WEB_PROG_BLOCK
            address = int.from_bytes(read(3), "big")
            web[address] = bytes(page)
            log("WEB_PROG_BLOCK 0x%06X 256" % address)
            page = bytearray(b"\xff" * 256)
            reply([1])
        elif cmd == 3:  # DSCRIPT_ERASE
            program.clear()
            log("DSCRIPT_ERASE")
            reply([1])
        elif cmd in (4, 5):  # PROGRAM_WORD, PROGRAM_ENCRYPTED_WORD
            count = read(1)[0]
            address = int.from_bytes(read(4), "big")
            words = read(count * 4)
            for i in range(count):
                program[address + i * 4] = words[i * 4:i * 4 + 4]
            log("%s 0x%08X %d" % ("PROGRAM_WORD" if cmd == 4 else "PROGRAM_ENCRYPTED_WORD", address, count))
            reply([0xFF])
        elif cmd == 2:  # FLASH_ERASE, with 8 parameter bytes only when they follow
            params = b""
            if select.select([stdin], [], [], REPLY_TIME)[0]:
                params = read(8)
            log("FLASH_ERASE %s" % params.hex())
            reply([1])
        elif cmd in (7, 8):  # RUN_APPLICATION, RUN_BOOTLOADER: no reply
            log("RUN_APPLICATION" if cmd == 7 else "RUN_BOOTLOADER")
        elif cmd == 16:  # SAVE_CONFIG: module to file
            high, low, count = read(3)
            address = high << 8 | low
            log("SAVE_CONFIG 0x%04X %d" % (address, count))
            reply(config[address:address + count])
        elif cmd == 15:  # LOAD_CONFIG: file to module, no reply
            high, low, count = read(3)
            address = high << 8 | low
            config[address:address + count] = read(count)
            log("LOAD_CONFIG 0x%04X %d" % (address, count))
        else:
            log("UNKNOWN %d" % cmd)


main()
