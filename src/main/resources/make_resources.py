#!/usr/bin/env python3
"""Makes every resource the game loads: placeholder PNGs, sprite sheets (.png/.g330/.l330),
data tables (XY_*.dat, role_NN.ini, scene_NN.ini, ARPG_<n>_*.dat) and two short MIDI files.
Standard library only. Run it from anywhere; it writes beside itself.
All binary data is big-endian, as java.io.DataInputStream reads it."""
import os
import struct
import zlib

OUT = os.path.dirname(os.path.abspath(__file__))


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- PNG

class Img:
    def __init__(self, w, h, rgba=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.px = bytearray(bytes(rgba) * (w * h))

    def fill(self, x, y, w, h, c):
        c = bytes(c if len(c) == 4 else tuple(c) + (255,))
        for yy in range(max(0, y), min(self.h, y + h)):
            x0, x1 = max(0, x), min(self.w, x + w)
            if x1 > x0:
                i = (yy * self.w + x0) * 4
                self.px[i:i + (x1 - x0) * 4] = c * (x1 - x0)

    def box(self, x, y, w, h, c, border=(0, 0, 0)):
        self.fill(x, y, w, h, border)
        self.fill(x + 1, y + 1, w - 2, h - 2, c)

    def text(self, x, y, s, c=(255, 255, 255), k=1):
        for ch in s.upper():
            rows = FONT.get(ch, FONT[' '])
            for ry, bits in enumerate(rows):
                for rx in range(3):
                    if bits >> (2 - rx) & 1:
                        self.fill(x + rx * k, y + ry * k, k, k, c)
            x += 4 * k

    def png(self):
        raw = b''.join(b'\0' + bytes(self.px[r * self.w * 4:(r + 1) * self.w * 4]) for r in range(self.h))

        def chunk(t, d):
            return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# 3x5 pixel font, one int (3 bits) per row
FONT = {
    ' ': [0, 0, 0, 0, 0], '0': [7, 5, 5, 5, 7], '1': [2, 6, 2, 2, 7], '2': [7, 1, 7, 4, 7],
    '3': [7, 1, 7, 1, 7], '4': [5, 5, 7, 1, 1], '5': [7, 4, 7, 1, 7], '6': [7, 4, 7, 5, 7],
    '7': [7, 1, 1, 1, 1], '8': [7, 5, 7, 5, 7], '9': [7, 5, 7, 1, 7], '*': [0, 5, 2, 5, 0],
    '#': [5, 7, 5, 7, 5], '+': [0, 2, 7, 2, 0], '-': [0, 0, 7, 0, 0], '?': [7, 1, 2, 0, 2],
    '!': [2, 2, 2, 0, 2], '.': [0, 0, 0, 0, 2], 'A': [2, 5, 7, 5, 5], 'B': [6, 5, 6, 5, 6],
    'C': [7, 4, 4, 4, 7], 'D': [6, 5, 5, 5, 6], 'E': [7, 4, 6, 4, 7], 'F': [7, 4, 6, 4, 4],
    'G': [7, 4, 5, 5, 7], 'H': [5, 5, 7, 5, 5], 'I': [7, 2, 2, 2, 7], 'J': [1, 1, 1, 5, 7],
    'K': [5, 5, 6, 5, 5], 'L': [4, 4, 4, 4, 7], 'M': [5, 7, 7, 5, 5], 'N': [6, 5, 5, 5, 5],
    'O': [7, 5, 5, 5, 7], 'P': [7, 5, 7, 4, 4], 'Q': [7, 5, 5, 7, 1], 'R': [7, 5, 6, 5, 5],
    'S': [7, 4, 7, 1, 7], 'T': [7, 2, 2, 2, 2], 'U': [5, 5, 5, 5, 7], 'V': [5, 5, 5, 5, 2],
    'W': [5, 5, 7, 7, 5], 'X': [5, 5, 2, 5, 5], 'Y': [5, 5, 2, 2, 2], 'Z': [7, 1, 2, 4, 7],
}


def label(w, h, s, bg, k=2, fg=(255, 255, 255)):
    """A framed box with a centred text."""
    im = Img(w, h)
    im.box(0, 0, w, h, bg)
    im.text((w - (4 * len(s) - 1) * k) // 2, (h - 5 * k) // 2, s, fg, k)
    return im


def strip(cw, ch, glyphs, fg, k):
    """Glyph strip: glyph i at x = i * cw (digit fonts)."""
    im = Img(cw * len(glyphs), ch)
    for i, g in enumerate(glyphs):
        im.text(i * cw + (cw - 3 * k) // 2, (ch - 5 * k) // 2, g, fg, k)
    return im


def tiles3(cell, bg, edge):
    """3x3 frame tiles (corners, edges, centre), each cell x cell pixels."""
    im = Img(cell * 3, cell * 3, bytes(edge) + b'\xff')
    im.fill(2, 2, cell * 3 - 4, cell * 3 - 4, bg)
    return im


def make_images():
    ims = {}
    ims['logo'] = label(160, 80, 'LOGO', (40, 40, 120), 4)
    for i in range(3):
        ims['logo%d' % i] = label(160, 80, 'LOGO %d' % i, (40, 40, 120), 4)
    ims['uiCorner0'] = tiles3(12, (20, 20, 60), (200, 200, 255))
    ims['uiCorner1'] = tiles3(12, (240, 230, 205), (220, 180, 80))
    ims['uiCorner2'] = tiles3(12, (90, 40, 10), (255, 220, 120))
    ims['l0'] = label(48, 48, '', (60, 60, 60))
    ims['l1'] = label(48, 48, '', (220, 160, 40))
    t0 = Img(240, 320, (20, 30, 70, 255))
    t0.text(60, 100, 'ACTION RPG', (255, 220, 120), 3)
    ims['t0'] = t0
    ims['end'] = label(160, 80, 'THE END', (60, 20, 20), 3)
    mark = Img(12, 16)
    for r in range(8):
        mark.fill(0, r, r + 2, 1, (255, 230, 0))
        mark.fill(0, 15 - r, r + 2, 1, (255, 230, 0))
    ims['menuMark'] = mark
    menu = {0: 'NEW GAME', 1: 'CONTINUE', 2: 'SOUND', 3: 'HELP', 4: 'ABOUT', 5: 'EXIT', 6: 'SAVE',
            7: 'TO TITLE', 9: 'MORE'}
    for i, n in menu.items():
        ims['menuFont%d' % i] = label(80, 20, n, (60, 30, 10))
    soft = ['OK', 'BACK', 'SYSTEM', 'ROLE', 'BUY', 'SKIP']
    for i, n in enumerate(soft):
        ims['uiSoft%d' % i] = label(40, 16, n, (30, 60, 30))
    digits = '0123456789'
    for i, c in enumerate([(255, 60, 60), (255, 255, 255), (80, 255, 80), (80, 160, 255)]):
        ims['uiBloodNum%d' % i] = strip(14, 18, digits, c, 3)
    for i, c in enumerate([(255, 255, 255), (255, 255, 0), (0, 255, 255), (255, 80, 80), (80, 255, 80),
                           (255, 200, 100)]):
        ims['uiNum%d' % i] = strip(7, 7, digits + '*#', c, 1)
    ims['uiNum6'] = strip(24, 31, digits, (255, 200, 0), 5)
    ims['uiCombo0'] = label(50, 20, 'HIT', (120, 0, 0))
    ims['uiCombo1'] = label(40, 14, 'COMBO', (120, 60, 0))
    icons = Img(160, 160)
    for v in range(100):
        icons.box(v % 10 * 16, v // 10 * 16, 16, 16, ((v * 37) % 200 + 40, (v * 91) % 200 + 40, 90))
        icons.text(v % 10 * 16 + 1, v // 10 * 16 + 5, '%02d' % v, (0, 0, 0))
    ims['uiIconItem'] = icons
    magic = Img(224, 32)
    for s in range(14):
        magic.box(s * 16, 0, 16, 16, (60, 60 + s * 12, 200))
        magic.text(s * 16 + 1, 5, '%02d' % s, (255, 255, 255))
        magic.fill(s * 16, 16, 16, 16, (0, 0, 0, 160))
    ims['uiIconMagic'] = magic
    # menu entries: normal at x 0, highlighted at x 80
    for pre, bg, names in (('subUiFont', (40, 40, 90), ['ATTRIB', 'EQUIP', 'ITEMS', 'SKILLS', 'SOCKET']),
                           ('talkMenuFont', (40, 90, 40), ['BUY', 'SELL', 'CRAFT', 'CHAT', 'QUEST'])):
        for i, n in enumerate(names):
            im = label(160, 24, '', bg)
            im.fill(80, 0, 80, 24, (200, 160, 40))
            im.text(40 - (4 * len(n) - 1), 7, n, (255, 255, 255), 2)
            im.text(120 - (4 * len(n) - 1), 7, n, (0, 0, 0), 2)
            ims['%s%d' % (pre, i)] = im
    for i, (w, h) in enumerate([(24, 8), (48, 12), (80, 16)]):
        ims['sd%d' % i] = Img(w, h, (0, 0, 0, 90))
    ims['flash'] = Img(60, 320, (255, 255, 255, 110))
    for i in range(4):
        ims['cartoonImg%d' % i] = label(200, 140, 'STORY %d' % (i + 1), (50, 40 + i * 30, 80), 3)
    for n, im in ims.items():
        put(n + '.png', im.png())


# ---------------------------------------------------------------- MIDI

def midi(notes, tempo_us=500000):
    """Format 0, one track, 96 ticks a quarter; notes = (pitch, quarters)."""
    ev = b'\x00\xff\x51\x03' + tempo_us.to_bytes(3, 'big') + b'\x00\xc0\x00'
    for p, q in notes:
        d = 96 * q
        ev += b'\x00\x90' + bytes([p, 100]) + vlq(d) + b'\x80' + bytes([p, 0])
    ev += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(ev)) + ev)


def vlq(n):
    out = [n & 0x7f]
    n >>= 7
    while n:
        out.insert(0, (n & 0x7f) | 0x80)
        n >>= 7
    return bytes(out)


def make_sound():
    put('menu.mid', midi([(60, 1), (64, 1), (67, 1), (72, 2), (67, 1), (64, 1), (60, 2)]))
    put('game.mid', midi([(57, 1), (60, 1), (64, 1), (62, 1), (60, 1), (57, 2), (55, 1)], 400000))


# ---------------------------------------------------------------- binary writers

def S(*v):
    return struct.pack('>%dh' % len(v), *v)


def U(t):
    b = t.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def B(v):
    return b'\1' if v else b'\0'


def table(records):
    """int count, then the records back to back."""
    return struct.pack('>i', len(records)) + b''.join(records)


# ---------------------------------------------------------------- XY_Spr.dat (ItemDef)
# Ids (kind == record index): 0 player, 1 slime, 2 wolf (monsters), 3 elder (NPC, all five
# services). cost = sheet number (spr<cost>), power = head portrait (-1 none).
# The three (x, y) pairs of a monster are (drop item id, drop chance per mille); a monster's
# duration is its behaviour kind (1, the one the code runs).
PLAYER, SLIME, WOLF, ELDER = 0, 1, 2, 3
START = (240, 300)  # player start on map 1
ELDER_AT = (300, 220)
BACK_AT = (240, 70)  # the player on map 1 after the first way back (scene 2)
SLIMES_1 = [(100, 380), (200, 420), (380, 380)]


def spr_def(kind, title, desc, category, cost, duration, power, pairs=((0, 0),) * 3,
            levels=(1, 1), rate=0, speed=0, rng=0, cooldown=0, chat=('',) * 4, services=(0,) * 7,
            shop=0):
    r = S(kind) + U(title) + U(desc) + S(category, 0, cost, duration, power)
    for x, y in pairs:
        r += S(x, y)
    r += S(levels[0], levels[1], rate, speed, rng, cooldown)
    r += b''.join(U(c) for c in chat) + S(*services) + S(shop)
    return r


def make_spr():
    defs = [
        spr_def(PLAYER, 'Hero', 'The hero', 0, 0, 4, 0, cooldown=30),
        spr_def(SLIME, 'Slime', 'A small slime', 1, 1, 1, -1, ((JELLY, 500), (RED_POTION, 200), (-1, 0)),
                (1, 2), 5, 2, 40, 30),
        spr_def(WOLF, 'Wolf', 'A grey wolf', 1, 2, 1, -1, ((RED_POTION, 300), (SWORD, 100), (RING, 100)),
                (2, 3), 5, 3, 40, 25),
        spr_def(ELDER, 'Elder', 'The village elder', 3, 3, 0, 1,
                chat=('Welcome, hero.', 'The woods are full of slimes.', 'Rest when you can.',
                      'The north gate leads to the field.'),
                services=(1, 1, 1, 1, 1, 0, 0), shop=0),
    ]
    put('XY_Spr.dat', table(defs))


# ---------------------------------------------------------------- XY_Item.dat (ItemData)
# id == index == icon cell in uiIconItem. Field order: id, name, description, (bool), level,
# type (0 potion, 1-4 equipment slot 1-4, 5 gem, 6 quest/material), price, (short),
# hp restore, mp restore, damage min, damage max, accuracy, attack, defense, magic, speed,
# then two (item, count) pairs: pair 0 is the craft ingredient of a gem (-1 = none).
RED_POTION, BLUE_POTION, SWORD, ARMOR, CAP, RING, RUBY, JELLY, LETTER = range(9)


def item(i, name, desc, type_, price, level=1, hp=0, mp=0, dmg=(0, 0), acc=0, atk=0, dfn=0, mag=0, spd=0,
         craft=(-1, 0)):
    return (S(i) + U(name) + U(desc) + B(False) + S(level, type_, price, 0, hp, mp, dmg[0], dmg[1], acc,
                                                      atk, dfn, mag, spd) + S(craft[0], craft[1], -1, 0))


def make_items():
    items = [
        item(RED_POTION, 'Red Potion', 'Restores 50 HP', 0, 20, hp=50),
        item(BLUE_POTION, 'Blue Potion', 'Restores 30 MP', 0, 30, mp=30),
        item(SWORD, 'Wood Sword', 'A light sword', 1, 100, dmg=(2, 4), atk=5),
        item(ARMOR, 'Cloth Armor', 'Simple armor', 2, 80, dfn=5),
        item(CAP, 'Leather Cap', 'A soft cap', 3, 60, dfn=2, mag=2),
        item(RING, 'Iron Ring', 'A plain ring', 4, 120, acc=5, spd=2),
        item(RUBY, 'Ruby', 'A gem for sockets', 5, 200, atk=3, craft=(JELLY, 3)),
        item(JELLY, 'Slime Jelly', 'Dropped by slimes', 6, 8),
        item(LETTER, 'Old Letter', 'A letter for the elder', 6, 0),
    ]
    put('XY_Item.dat', table(items))


# ---------------------------------------------------------------- XY_Magic.dat (AnimationData)
# 14 skills. Field order: (id), name, (short), passive (1 = cannot sit on a key), prerequisite
# skill, its rank, required level, cooldown, description, mp cost, (bool), (short), then eight
# (base, step-per-rank) pairs: x, y, z, w, u, h, s, t.
SKILLS = ['Slash', 'Whirl', 'Focus', 'Fireball', 'Frost', 'Thunder', 'Evade', 'Heal',
          'Guard', 'Aim', 'Quake', 'Storm', 'Blade', 'Might']
PASSIVE = (6, 13)


def make_magic():
    recs = []
    for i, n in enumerate(SKILLS):
        recs.append(S(i) + U(n) + S(0, 1 if i in PASSIVE else 0, i, 0, 1 + i // 2, 60) + U('Skill ' + n)
                    + S(5 + i) + B(False) + S(0) + S(*([100, 10] * 8)))
    put('XY_Magic.dat', table(recs))


# ---------------------------------------------------------------- XY_Mission.dat (CardData)
# id, name, description, kind (0 talk, 1 collect, 2 kill), giver, receiver, required level,
# hidden, required progress, target monster, item, count, start text, end text, exp, gold,
# three (item, count) rewards, story progress set on completion (0 = keep).

def quest(i, name, desc, kind, target=-1, itm=-1, count=0, start='', end='', exp=0, gold=0,
          rewards=((-1, 0),) * 3, level=1):
    r = S(i) + U(name) + U(desc) + S(kind, ELDER, ELDER, level) + B(False) + S(0, target, itm, count)
    r += U(start) + U(end) + S(exp, gold)
    for it, n in rewards:
        r += S(it, n)
    return r + S(0)


def make_missions():
    qs = [
        quest(0, 'Greeting', 'Talk to the elder', 0, start='Good to see you, hero.',
              end='Take these potions.', exp=20, gold=50, rewards=((RED_POTION, 2), (LETTER, 1), (-1, 0))),
        quest(1, 'Jelly', 'Bring 3 slime jelly', 1, itm=JELLY, count=3, start='Bring me 3 slime jelly.',
              end='Thank you, take this cap.', exp=40, gold=60, rewards=((CAP, 1), (-1, 0), (-1, 0))),
        quest(2, 'Slime Hunt', 'Defeat 3 slimes', 2, target=SLIME, count=3, start='Defeat 3 slimes.',
              end='Well done, take this armor.', exp=60, gold=80, rewards=((ARMOR, 1), (BLUE_POTION, 2), (-1, 0))),
    ]
    put('XY_Mission.dat', table(qs))


# ---------------------------------------------------------------- XY_Anime.dat (AnimeData)
# kind (0 talk to NPC, 1 enter map, 2 use exit), target, required progress, map, camera follows
# player, camera start x, y. Record i plays role_0i.ini and scene_0i.ini.
# 0: the new game's intro on map 1 (progress 0 -> 1); 1: first talk with the elder (1 -> 2);
# 2: the first way back from map 2 (a kind 1 trigger names the map that is left) plays on map 1
# (2 -> 3).

def make_anime():
    recs = [S(1, 1, 0, 1) + B(False) + S(START[0], START[1]),
            S(0, ELDER, 1, 1) + B(True) + S(0, 0),
            S(1, 2, 2, 1) + B(True) + S(0, 0)]
    put('XY_Anime.dat', table(recs))


# ---------------------------------------------------------------- role_NN.ini (SpawnData)
# kind, active, x, y, width, height, (short), startTime (player: facing), endTime (slot in its
# category), (short)

def spawn(kind, x, y, w=24, h=40, start=0, slot=0, active=True):
    return S(kind) + B(active) + S(x, y, w, h, 0, start, slot, 0)


def make_roles():
    # record i is the cast of cutscene i; after the scene the cast plays on (monsters, NPC).
    # A monster's width and height are also its wake-up box (Monster.setOrigin).
    cast = [spawn(PLAYER, START[0], START[1], start=8), spawn(ELDER, ELDER_AT[0], ELDER_AT[1])]
    cast += [spawn(SLIME, x, y, 60, 60, slot=i) for i, (x, y) in enumerate(SLIMES_1)]
    put('role_00.ini', table(cast))
    cast[0] = spawn(PLAYER, ELDER_AT[0] + 40, ELDER_AT[1] + 30, start=4)
    put('role_01.ini', table(cast))
    cast[0] = spawn(PLAYER, BACK_AT[0], BACK_AT[1], start=8)
    put('role_02.ini', table(cast))


# ---------------------------------------------------------------- scene_NN.ini (EffectFrame)
# Every step has all fields (see EffectFrame); step() fills the ones a step uses.
STEP_FIELDS = ['type', 'effectKind', 'duration', 'cameraMode', 'cameraTarget', 'panX', 'panY', 'panSpeed',
               'actorCount', 'objectIndex', 'moveKind', 'posX', 'posY', 'facing', 'visible', 'action',
               'motionKind', 'motionValue', 'targetX', 'targetY', 'bulletType', 'text', 'speakerIndex',
               'textStart', 'textEnd', 'rewardKind', 'rewardIndex', 'menuKind', 'menuId', 'messageText',
               'sceneChange', 'bonusValue', 'exitIndex', 'level', 'bonusA', 'bonusB', 'eventId']


def step(type_, **kw):
    kw['type'] = type_
    out = b''
    for f in STEP_FIELDS:
        v = kw.get(f, '' if f in ('text', 'messageText') else 0)
        out += U(v) if isinstance(v, str) else B(v) if f == 'visible' else S(v)
    return out


def move(obj, kind, **kw):
    """A move step inside a type 3 block; its type repeats moveKind."""
    return step(kind, objectIndex=obj, moveKind=kind, **kw)


def say(speaker, text, side):
    return step(5, text=text, speakerIndex=speaker, textStart=side)


HERO_STEP = 45  # three frames at the hero's speed (15)


def make_scenes():
    put('scene_00.ini', table([
        step(0, effectKind=2),
        step(3, actorCount=1),
        move(0, 0, posX=START[0], posY=START[1], facing=8, visible=1, action=0),
        move(0, 4),
        step(2, cameraMode=0, cameraTarget=0),
        say(1, 'Hero, you are awake at last.', 1),
        say(0, 'Where am I?', 0),
        say(1, 'In our village. Slimes roam the fields.', 1),
        say(1, 'Come and talk to me when you are ready.', 1),
        step(0, effectKind=3),
        # Play needs a way for the hero to face (FIRE and the skills act along it), and only a
        # step's motion sets it: the hero is placed below START and steps up onto it, facing down
        # (8), in the frames this block lasts.
        step(3, actorCount=1),
        move(0, 0, posX=START[0], posY=START[1] + HERO_STEP, facing=8, visible=1, action=0, motionKind=8,
             motionValue=1),
        move(0, 4),
        step(8, sceneChange=0, bonusValue=1),
    ]))
    put('scene_01.ini', table([
        step(2, cameraMode=0, cameraTarget=0),
        step(1, duration=10),
        say(1, 'The north gate is open to you now.', 1),
        say(1, 'First, take these potions.', 1),
        step(6, rewardKind=0, rewardIndex=0),
        step(7, menuKind=0, menuId=0),
        step(8, sceneChange=0, bonusValue=2),
    ]))
    put('scene_02.ini', table([
        step(3, actorCount=1),
        move(0, 0, posX=BACK_AT[0], posY=BACK_AT[1], facing=8, visible=1, action=0),
        move(0, 4),
        step(2, cameraMode=0, cameraTarget=0),
        say(0, 'Back in the village.', 0),
        # As in scene_00: the hero steps up onto BACK_AT, and the step's motion sets its way.
        step(3, actorCount=1),
        move(0, 0, posX=BACK_AT[0], posY=BACK_AT[1] + HERO_STEP, facing=8, visible=1, action=0, motionKind=8,
             motionValue=1),
        move(0, 4),
        step(8, sceneChange=0, bonusValue=3),
    ]))


# ---------------------------------------------------------------- maps (Level)
# Map 1 (the village) has an exit at the top to map 2 (progress 2 needed); map 2 (the field)
# has an exit at the bottom back to map 1. Tile set 10: tile10_0..6.png.
TILESET = 10
TILES = [(32, 48, (30, 110, 30), 'TREE'), (24, 16, (120, 120, 120), 'ROCK'), (96, 72, (160, 100, 60), 'HOUSE'),
         (16, 16, (230, 120, 200), ''), (64, 12, (150, 110, 60), ''), (32, 32, (90, 90, 160), 'WELL'),
         (16, 24, (200, 170, 90), '')]


def make_tiles():
    for i, (w, h, c, t) in enumerate(TILES):
        im = Img(w, h)
        im.box(0, 0, w, h, c)
        im.text(2, 2, t)
        put('tile%d_%d.png' % (TILESET, i), im.png())


def level(n, bg, scenery, props, doors, monsters, npcs):
    w = h = 480
    lay = lambda L: S(len(L)) + b''.join(S(i, x, y, 0) for i, x, y in L)
    put('ARPG_%d_map.dat' % n, S(w, h) + struct.pack('>i', bg) + S(TILESET, 96, 96)
        + lay(props) + lay(scenery) + lay([]))
    put('ARPG_%d_mov.dat' % n, S(0))
    rects = [(0, -16, 200, 16), (280, -16, 200, 16), (-16, 0, 16, h), (w, 0, 16, h), (0, h, 200, 16),
             (280, h, 200, 16)]
    for i, x, y in scenery:     # the lower part of each scenery image blocks
        tw, th = TILES[i][0], TILES[i][1]
        rects.append((x, y + th // 2, tw, th - th // 2))
    put('ARPG_%d_rect.dat' % n, S(len(rects)) + b''.join(S(*r) for r in rects))
    put('ARPG_%d_door.dat' % n, S(len(doors)) + b''.join(S(*d[:7]) + U(d[7]) for d in doors))
    objs = monsters + npcs
    put('ARPG_%d_enemy.dat' % n, S(len(monsters), 0, len(npcs), len(objs))
        + b''.join(S(k, x, y) for k, x, y in objs))


def make_maps():
    level(1, 0x4A8A3A, [(2, 40, 60), (0, 380, 90), (0, 400, 300), (0, 20, 380), (5, 160, 200)],
          [(3, 300, 120), (3, 80, 260), (6, 220, 40)],
          [(200, -8, 80, 16, 2, 8, 2, 'Talk to the elder first.')],
          [(SLIME, x, y) for x, y in SLIMES_1], [(ELDER, ELDER_AT[0], ELDER_AT[1])])
    level(2, 0x3A6A2A, [(0, 60, 60), (0, 360, 120), (1, 200, 240), (0, 100, 330)], [(3, 250, 380)],
          [(200, 472, 80, 16, 1, 3, 0, '')],
          [(WOLF, 150, 150), (WOLF, 330, 200), (SLIME, 260, 320)], [])
    # world map: map 2 north of map 1
    put('worldmap.dat', S(2, 1, 48) + S(2) + U('Field') + U('Lv 2') + S(1) + U('Village') + U('Lv 1'))
    for i in range(12):
        put('mapIcon%d.png' % i, label(16, 16, str(i % 10), (200, 140, 40), 1).png())


# ---------------------------------------------------------------- .l330 (Actor2)
# byte animCount, per animation: byte frameCount, frameCount x (short sheetFrame, byte delay,
# byte flip); byte boxCount, boxCount x (x, y, w, h) relative to the foot point. Box 0 is the
# body (taken from the first frame), box 1 the feet, further boxes the hit reaches that the code
# names by index (BOXES).
# Player actions: facing group 0 (down), 10 (up), 20 (sideways) + 0 stand, 1 walk, 2-4 combo,
# 5, 8, 9 skill casts (8 also level up), 6 hurt, 7 down; 30 the channelled skill 8 (any facing):
# 12 frames each (the code waits for frames up to 9).
PLAYER_ANIMS = [[g * 4 + k % 4 for k in range(12)] for g in range(31)]
# Monsters and NPCs: 40 animations of 6 frames, enough for every (direction, action) index; a
# monster's attack hits on frame 4 (Monster.turnId).
MONSTER_ANIMS = [[k for k in range(6)] for _ in range(40)]
NPC_ANIMS = MONSTER_ANIMS


# Hit reaches after the body and feet boxes. The player's attack table (Game, load step 4) names
# boxes 2-14 by facing row: down 2, 3, 12, 4, 5; up 6, 7, 13, 8, 5; sideways (both ways) 9, 10, 14,
# 11, 5. A monster's attack table names boxes 2-4, wide enough for the contact distance at which
# its behaviour attacks (the half sizes of the hero and of the monster's spawn size, 60x60); the
# effects' hit boxes are 0-3.
DOWN, UP, SIDE = (-20, -16, 40, 40), (-20, -64, 40, 40), (-44, -36, 88, 28)
BOXES = {
    'spr0': [DOWN, DOWN, DOWN, (-40, -60, 80, 80), UP, UP, UP, SIDE, SIDE, SIDE, (-28, -24, 56, 52), (-28, -72, 56, 52),
             (-52, -44, 104, 44)],
    'monster': [(-44, -70, 88, 100)] * 3,
    'effect': [(-8, -8, 16, 16), (-16, -16, 32, 32)],
}


def l330(frames, rects, anims, delay=2, extra=()):
    out = struct.pack('>b', len(anims))
    for a in anims:
        out += struct.pack('>b', len(a)) + b''.join(S(f) + struct.pack('>bb', delay, 0) for f in a)
    r, ox, oy = frames[anims[0][0]]
    w, h = rects[r][0], rects[r][1]
    out += struct.pack('>b', 2 + len(extra)) + S(ox, oy, w, h) + S(ox, oy + h - min(h, 8), w, min(h, 8))
    return out + b''.join(S(*b) for b in extra)


# ---------------------------------------------------------------- sprite sheets
# A sheet is a .png of boxes, a .g330 frame table (SpriteSheet) and a .l330 animation table
# (Actor2). rects: (w, h, colour or None for an outline only, text); frames: (rect, offsetX,
# offsetY) relative to the anchor point; anims: lists of frame numbers.

def g330(rects, pos, frames):
    out = S(len(frames))
    for r, ox, oy in frames:
        x, y = pos[r]
        out += S(x, y, rects[r][0], rects[r][1], ox, oy)
    return out


def sheet(name, rects, frames, anims, boxes=()):
    pos, x, y, rowh = [], 0, 0, 0
    for w, h, _, _ in rects:
        if x + w > 256:
            x, y, rowh = 0, y + rowh, 0
        pos.append((x, y))
        x, rowh = x + w, max(rowh, h)
    im = Img(max(1, max(px + r[0] for (px, _), r in zip(pos, rects))), y + rowh)
    for (px, py), (w, h, c, t) in zip(pos, rects):
        if c is None:
            im.fill(px, py, w, 1, (255, 230, 0))
            im.fill(px, py + h - 1, w, 1, (255, 230, 0))
            im.fill(px, py, 1, h, (255, 230, 0))
            im.fill(px + w - 1, py, 1, h, (255, 230, 0))
        elif c != ():
            im.box(px, py, w, h, c)
        for i, line in enumerate(t.split('\n')):
            im.text(px + 2, py + 2 + 10 * i, line, (255, 255, 255))
    put(name + '.png', im.png())
    put(name + '.g330', g330(rects, pos, frames))
    put(name + '.l330', l330(frames, rects, anims, extra=boxes))


BLANK = (1, 1, (), '')


def body(name, w, h, colour, count, anims, extra=(), boxes=()):
    """An actor sheet: count frames all cut from one box anchored at its bottom centre."""
    rects = [(w, h, colour, name)] + [r for r, _, _ in extra]
    frames = [(0, -w // 2, -h)] * count + [(i + 1, ox, oy) for i, (_, ox, oy) in enumerate(extra)]
    sheet(name, rects, frames, anims, boxes)


def effect(name, colour, nanims=32, per=3, oy=-8):
    """An effect sheet: nanims animations of per frames, the hit boxes centred on the anchor."""
    rects = [(16, 16, colour, str(k)) for k in range(per)]
    frames = [(k, -8, oy) for _ in range(nanims) for k in range(per)]
    sheet(name, rects, frames, [[a * per + k for k in range(per)] for a in range(nanims)], BOXES['effect'])


def make_sheets():
    # player: frames 0..143 the hero, 144 the world map cursor
    # frame f belongs to player animation f // 4: a box per facing (D, U, S), red while attacking
    rects = [(24, 40, (40 + 140 * atk, 80, 220 - 140 * atk), 'HER' + 'DUS'[g]) for g in range(3) for atk in (0, 1)]
    frames = [(f // 40 * 2 + (f // 4 % 10 in range(2, 9)), -12, -40) for f in range(120)]
    frames += [(0, -12, -40)] * 24 + [(len(rects), -6, -6)]
    sheet('spr0', rects + [(12, 12, (255, 0, 0), '')], frames, PLAYER_ANIMS, BOXES['spr0'])
    body('spr1', 24, 20, (40, 180, 40), 16, MONSTER_ANIMS, boxes=BOXES['monster'])
    body('spr2', 32, 24, (120, 120, 120), 16, MONSTER_ANIMS, boxes=BOXES['monster'])
    body('spr3', 24, 40, (150, 60, 160), 16, NPC_ANIMS)
    for n, t in ((0, 'HERO'), (1, 'ELDER')):
        rects = [(48, 48, (90, 60 + 60 * n, 120), t)]
        sheet('head%d' % n, rects, [(0, 0, -48)] * 4, [[0], [1], [2], [3]])
    # menu0: frame 5 is the menu panel (its bounds place the menus), 14 and 15 the sound
    # setting (music on, off), the rest blank
    rects = [BLANK, (200, 260, (20, 20, 50, 200), ''), (40, 11, (40, 110, 40), 'ON'), (40, 11, (110, 40, 40), 'OFF')]
    fr = [(0, 0, 0)] * 32
    fr[5], fr[14], fr[15] = (1, -100, -130), (2, -20, -24), (3, -20, -24)
    sheet('menu0', rects, fr, [[0, 0]] * 10)
    # menu1: 4 the key slot box of the HUD, 68 and 69 the list cursor; the character menu's and
    # the shop's panels (drawn at the screen centre) and choices (drawn at the cursor); the rest
    # blank
    rects = [BLANK, (18, 18, None, ''), (22, 22, None, '')]
    fr = [(0, 0, 0)] * 70
    fr[4] = (1, -17, -17)
    fr[68] = fr[69] = (2, 0, 0)

    def add(frame, w, h, colour, text, ox, oy):
        rects.append((w, h, colour, text))
        fr[frame] = (len(rects) - 1, ox, oy)
    add(5, 200, 260, (20, 20, 50, 200), '', -100, -130)  # the panel, as menu0's
    for f, t in ((6, 'ATTRIBUTES'), (9, 'EQUIPMENT'), (26, 'ITEMS'), (30, 'SKILLS'), (42, 'SOCKET'), (47, 'QUESTS')):
        add(f, 100, 14, (60, 30, 10), t, -50, -127)
    add(10, 70, 70, None, '', 0, 0)  # the hero's equipment box, drawn over the hero
    # the equipment category of choice 1-4: the item type that showOption lists
    for c, t in enumerate(('ARMOR', 'CAP', 'WEAPON', 'RING')):
        add(11 + c, 66, 14, (60, 30, 10), t, -75, -90)
    add(24, 152, 92, None, '', -76, -95)  # the list
    add(25, 152, 88, None, '', -76, 8)  # the description
    add(43, 152, 88, None, '', -76, 8)
    add(31, 40, 12, (60, 30, 10), 'PAGE 1', 40, -110)
    add(32, 40, 12, (60, 30, 10), 'PAGE 2', 40, -110)
    add(65, 24, 11, (), 'GOLD', -74, -1)
    # a choice: the base frame lists the options, base + 1 + k lights option k
    for base, options in ((21, ('EQUIP', 'CANCEL')), (27, ('DROP', 'CANCEL')), (33, ('TRAIN', 'SET KEY', 'CANCEL')),
                          (37, ('KEY 1', 'KEY 3', 'KEY 7', 'KEY 9')), (44, ('SOCKET', 'CANCEL')),
                          (48, ('BUY', 'CANCEL')), (51, ('SELL', 'CANCEL')),
                          (58, ('QUICK KEY', 'DROP', 'CANCEL')), (62, ('*', '#'))):
        add(base, 44, 10 * len(options) + 2, (20, 20, 50), '\n'.join(options), 0, 0)
        for k, option in enumerate(options):
            add(base + 1 + k, 44, 12, (200, 140, 0), option, 0, 10 * k)
    sheet('menu1', rects, fr, [[68, 69]] * 4)
    for n in range(5):
        sheet('cartoon%d' % n, [(64, 48, (60, 40 + 40 * n, 60), 'C%d' % n)], [(0, -32, -24)] * 4, [[0, 1, 2, 3]])
    # pickups: 0 equipment, 1 gold, 2 other items
    rects = [(12, 12, (60, 60, 220), 'E'), (12, 12, (230, 200, 0), 'G'), (12, 12, (220, 60, 60), 'I')]
    sheet('Items', rects, [(0, -6, -12), (1, -6, -12), (2, -6, -12)], [[0], [1], [2]])
    # doors: animation = side (0 bottom, 1 left, 2 top, 3 right)
    rects = [(40, 16, (140, 90, 30), 'DOOR'), (16, 40, (140, 90, 30), 'D')]
    sheet('door', rects, [(0, -20, -8), (1, -8, -20), (0, -20, -8), (1, -8, -20)], [[0], [1], [2], [3]])
    # skills: 6 frames, past the hit frame (Actor.depth, up to 4) that initActors gives; standing
    # on the anchor, so that the feet box (1) reaches a monster's body on the same line
    for n in (0, 1, 2, 5, 9, 10, 11, 12, 14, 16):
        effect('am%d' % n, (200, 120, 40), per=6, oy=-16)
    for n in range(4):
        effect('em%d' % n, (200, 40, 200))
    for n in (0, 1, 2, 3, 7):
        effect('ef%d' % n, (40, 200, 200))


if __name__ == '__main__':
    make_images()
    make_sound()
    make_spr()
    make_items()
    make_magic()
    make_missions()
    make_anime()
    make_roles()
    make_scenes()
    make_tiles()
    make_maps()
    make_sheets()
