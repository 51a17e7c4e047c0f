-- A stand-in for the school's server, written from the app's calls: the store's schema and seed data
-- (H2, in memory). Loaded by stubs.server.SchoolServer at start and on reset(). Made-up data: one
-- school, two campuses (sube 1 Merkez, 2 Kuzey), season (sezon) 2026. Dates are relative to the day the
-- data is loaded (CURRENT_DATE), so "today" and "this week" are never empty.
--
-- Seed accounts (userKey is the number the app sends as userKey; the password is what is typed):
--   type  login (userName)  password      userNo  userKey  role
--   v     1001              Veli1001      1001    481516   parent of Elif Aydın (9-A, Merkez, boarding, bus)
--   o     2001              Ogrenci2001   2001    623342   student Elif Aydın herself
--   p     ayse.yilmaz       Ayse2026      301     730155   teacher (Matematik), broad permissions, gorevno 2
--   p     mehmet.kaya       Mehmet2026    302     418293   teacher (Türkçe), no permissions (refused paths), gorevno 2
--   p     ali.sahin         Sofor2026     303     562718   bus driver with two tours a day, gorevno 20
--   p     selim.arslan      Mudur2026     3267    915372   principal / management, gorevno 11, broad permissions;
--                                                          also the app's hard-coded chat partner (3267, p)
--   p     fatma.koc         Fatma2026     305     284611   teacher (İngilizce, Kuzey), must change password (SifreEski)
--   v     1002 .. 1008      Veli1002 ..   = login  see hesap below   parents of the other pupils
-- Every pupil's parent account has userNo = the pupil's number (kimlik); ConvertUserNoService answers
-- that account's userKey ("student mode": userNo = pupil number, userKey = the converted answer).
--
-- Permissions (plain rule, see view yetki): each character of the staff row's stored string is one digit.
--   yetki   [1] homework deadline edit (>0)  [2] attendance edit (>0)  [3] attendance delete (>0)
--           [4] payment page in student mode (>1)
--   yetkiSk [1] registration report (>1)     [2] cash desk and daily cash-book (>0)
--           [3] dormitory sleep classes (>0)
--   The registration report and the finance screens cover only the campuses in the staff row's subeler.

CREATE ALIAS SPLIT FOR 'stubs.server.SchoolServer.split';
CREATE ALIAS JSON_ROWS FOR 'stubs.server.SchoolServer.jsonRows';

-- ---------------------------------------------------------------------------------------- school

CREATE TABLE ayar(anahtar VARCHAR PRIMARY KEY, deger VARCHAR);
INSERT INTO ayar VALUES ('surum', '0.4.0.5.7'), ('logo', '');

CREATE TABLE sezon(sezon INT PRIMARY KEY, aktif BOOLEAN);
INSERT INTO sezon VALUES (2025, FALSE), (2026, TRUE);

CREATE TABLE sube(kimlik INT PRIMARY KEY, ad VARCHAR, grupAlt INT, grupUst INT, firmaKod INT);
INSERT INTO sube VALUES (1, 'Merkez Kampüs', 1, 1, 1), (2, 'Kuzey Kampüs', 2, 1, 1);

CREATE TABLE ders(kimlik INT PRIMARY KEY, ad VARCHAR);
INSERT INTO ders VALUES (1, 'Matematik'), (2, 'Türkçe'), (3, 'Fen Bilimleri'), (4, 'İngilizce'), (5, 'Rehberlik');

CREATE TABLE personel(ikNo INT PRIMARY KEY, ad VARCHAR, soyad VARCHAR, brans INT, sube INT, gorevno INT,
    gorev VARCHAR, yetki VARCHAR, yetkiSk VARCHAR, subeler VARCHAR, tel VARCHAR, menus VARCHAR DEFAULT '',
    link VARCHAR DEFAULT '', foto VARBINARY);
INSERT INTO personel(ikNo, ad, soyad, brans, sube, gorevno, gorev, yetki, yetkiSk, subeler, tel, foto) VALUES
 (11, 'Ayşe', 'Yılmaz', 1, 1, 2, 'ogretmen', '1112', '222', '1,2', '5321000011',
  X'89504e470d0a1a0a0000000d49484452000000080000000808020000004b6d29dc0000001149444154789c63d0a8388115310c2d090002d55a01c4917bad0000000049454e44ae426082'),
 (12, 'Mehmet', 'Kaya', 2, 1, 2, 'ogretmen', '0000', '000', '1', '5321000012', NULL),
 (13, 'Zeynep', 'Demir', 5, 1, 5, 'rehber', '0000', '000', '1,2', '5321000013', NULL),
 (14, 'Hasan', 'Çelik', 1, 1, 3, 'mudurYrd', '1110', '200', '1', '5321000014', NULL),
 (15, 'Selim', 'Arslan', 3, 1, 11, 'mudur', '1112', '222', '1,2', '5321000015', NULL),
 (16, 'Kemal', 'Öztürk', 1, 1, 12, 'kurucu', '1112', '222', '1,2', '5321000016', NULL),
 (17, 'Ali', 'Şahin', 1, 1, 20, 'sofor', '0000', '000', '1', '5321234567', NULL),
 (18, 'Fatma', 'Koç', 4, 2, 2, 'ogretmen', '1110', '000', '2', '5321000018', NULL),
 (19, 'Okan', 'Yurt', 3, 1, 2, 'ogretmen', '0000', '000', '1', '5321000019', NULL);

-- the home tabs (MemberPageService) a staff member sees, by the stored gorevno
CREATE TABLE uye_sayfa(gorevno INT, kontrolAdi VARCHAR, sira INT);
INSERT INTO uye_sayfa VALUES
 (2, 'Messages', 1), (2, 'OgretmenYoklama', 2), (2, 'KayitRaporu', 3), (2, 'Geciken_Odev', 4),
 (2, 'Ogretmen_Nobet', 5), (2, 'Etutlerim', 6),
 (3, 'Messages', 1), (3, 'KayitRaporu', 2), (5, 'Messages', 1),
 (11, 'Messages', 1), (11, 'KayitRaporu', 2), (12, 'Messages', 1), (12, 'KayitRaporu', 2),
 (20, 'Messages', 1);

CREATE TABLE sinif(kimlik INT PRIMARY KEY, kod VARCHAR, tanim VARCHAR, devre VARCHAR, sube INT, sezon INT,
    derslik VARCHAR, ogretmen INT, danisman INT, rehber INT);
INSERT INTO sinif VALUES
 (1, '9-A', '9. Sınıf A Şubesi', '9.Snf', 1, 2026, 'D-101', 11, 12, 13),
 (2, '10-B', '10. Sınıf B Şubesi', '10.Snf', 1, 2026, 'D-204', 12, 11, 13),
 (3, '11-C', '11. Sınıf C Şubesi', '11.Snf', 2, 2026, 'K-301', 18, 18, 13);

CREATE TABLE ogrenci(kimlik INT PRIMARY KEY, ad VARCHAR, soyad VARCHAR, sinif INT, sube INT, sezon INT, kur VARCHAR,
    yatili BOOLEAN, tel VARCHAR, anneTel VARCHAR, babaTel VARCHAR, veliTel VARCHAR, enlem DOUBLE, boylam DOUBLE,
    foto VARBINARY);
INSERT INTO ogrenci VALUES
 (1001, 'Elif', 'Aydın', 1, 1, 2026, 'Hızlandırılmış', TRUE, '5441001001', '5051001001', '5321001001', '5051001001', 41.0152, 29.0561,
  X'89504e470d0a1a0a0000000d49484452000000080000000808020000004b6d29dc0000001149444154789c633811508115310c2d090027116401b631a79b0000000049454e44ae426082'),
 (1002, 'Can', 'Yıldız', 1, 1, 2026, 'Standart', TRUE, '5441001002', '5051001002', '5321001002', '5321001002', 41.0198, 29.0613, NULL),
 (1003, 'Deniz', 'Şimşek', 1, 1, 2026, 'Standart', FALSE, '5441001003', '5051001003', '5321001003', '5051001003', 41.0231, 29.0702, NULL),
 (1004, 'Ece', 'Kara', 2, 1, 2026, 'Hızlandırılmış', FALSE, '5441001004', '5051001004', '5321001004', '5051001004', 41.0117, 29.0488, NULL),
 (1005, 'Burak', 'Öz', 2, 1, 2026, 'Standart', TRUE, '5441001005', '5051001005', '5321001005', '5321001005', 41.0260, 29.0655, NULL),
 (1006, 'Selin', 'Acar', 2, 1, 2026, 'Standart', FALSE, '5441001006', '5051001006', '5321001006', '5051001006', 41.0089, 29.0410, NULL),
 (1007, 'Mert', 'Tekin', 3, 2, 2026, 'Standart', FALSE, '5441001007', '5051001007', '5321001007', '5321001007', 41.1020, 29.0215, NULL),
 (1008, 'Zehra', 'Polat', 3, 2, 2026, 'Hızlandırılmış', FALSE, '5441001008', '5051001008', '5321001008', '5051001008', 41.1075, 29.0301, NULL);

-- accounts: tur p staff (ikNo), v parent and o student (ogrenci). userKey never changes; sifre is the typed password.
CREATE TABLE hesap(userNo INT PRIMARY KEY, userKey INT NOT NULL, tur CHAR(1), kullaniciAdi VARCHAR, sifre VARCHAR,
    sifreEski BOOLEAN DEFAULT FALSE, ikNo INT, ogrenci INT, girisSayisi INT DEFAULT 0, sonGiris TIMESTAMP(0));
INSERT INTO hesap(userNo, userKey, tur, kullaniciAdi, sifre, sifreEski, ikNo, ogrenci) VALUES
 (1001, 481516, 'v', NULL, 'Veli1001', FALSE, NULL, 1001),
 (1002, 204877, 'v', NULL, 'Veli1002', FALSE, NULL, 1002),
 (1003, 339104, 'v', NULL, 'Veli1003', FALSE, NULL, 1003),
 (1004, 775210, 'v', NULL, 'Veli1004', FALSE, NULL, 1004),
 (1005, 128663, 'v', NULL, 'Veli1005', FALSE, NULL, 1005),
 (1006, 650931, 'v', NULL, 'Veli1006', FALSE, NULL, 1006),
 (1007, 902446, 'v', NULL, 'Veli1007', FALSE, NULL, 1007),
 (1008, 417385, 'v', NULL, 'Veli1008', FALSE, NULL, 1008),
 (2001, 623342, 'o', NULL, 'Ogrenci2001', FALSE, NULL, 1001),
 (301, 730155, 'p', 'ayse.yilmaz', 'Ayse2026', FALSE, 11, NULL),
 (302, 418293, 'p', 'mehmet.kaya', 'Mehmet2026', FALSE, 12, NULL),
 (303, 562718, 'p', 'ali.sahin', 'Sofor2026', FALSE, 17, NULL),
 (3267, 915372, 'p', 'selim.arslan', 'Mudur2026', FALSE, 15, NULL),
 (305, 284611, 'p', 'fatma.koc', 'Fatma2026', TRUE, 18, NULL);

-- permission digits of each staff account (the rule is written at the top of this file)
CREATE VIEW yetki AS
SELECT h.userNo, p.ikNo,
  CAST(COALESCE(NULLIF(SUBSTRING(p.yetki, 1, 1), ''), '0') AS INT) AS odevTarih,
  CAST(COALESCE(NULLIF(SUBSTRING(p.yetki, 2, 1), ''), '0') AS INT) AS yoklamaDuzelt,
  CAST(COALESCE(NULLIF(SUBSTRING(p.yetki, 3, 1), ''), '0') AS INT) AS yoklamaSil,
  CAST(COALESCE(NULLIF(SUBSTRING(p.yetki, 4, 1), ''), '0') AS INT) AS odeme,
  CAST(COALESCE(NULLIF(SUBSTRING(p.yetkiSk, 1, 1), ''), '0') AS INT) AS kayit,
  CAST(COALESCE(NULLIF(SUBSTRING(p.yetkiSk, 2, 1), ''), '0') AS INT) AS kasa,
  CAST(COALESCE(NULLIF(SUBSTRING(p.yetkiSk, 3, 1), ''), '0') AS INT) AS yatakhane
FROM hesap h JOIN personel p ON p.ikNo = h.ikNo;

-- the campuses whose figures a staff account sees: those in its stored subeler list ("1,2")
CREATE VIEW gorulen_sube AS
SELECT h.userNo, sb.kimlik AS sube FROM hesap h JOIN personel p ON p.ikNo = h.ikNo
JOIN sube sb ON LOCATE(',' || sb.kimlik || ',', ',' || REPLACE(p.subeler, ' ', '') || ',') > 0;

-- display names of message senders and recipients: staff by ikNo, parents and students by account number
CREATE VIEW kisi AS
SELECT 'p' AS tur, ikNo AS no, ad || ' ' || soyad AS adsoyad FROM personel
UNION ALL
SELECT h.tur, h.userNo, o.ad || ' ' || o.soyad || CASE WHEN h.tur = 'v' THEN ' Velisi' ELSE '' END
FROM hesap h JOIN ogrenci o ON o.kimlik = h.ogrenci;

-- what the app sends and nobody reads back: logins (SaveLoginSystem) and push-token devices
CREATE TABLE giris(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, userNo INT, userType VARCHAR,
    platform VARCHAR, eyotek VARCHAR, sezon INT, zaman TIMESTAMP(0) DEFAULT LOCALTIMESTAMP);
CREATE TABLE cihaz(regId VARCHAR, userNo INT, os VARCHAR, hedef VARCHAR, model VARCHAR, zaman TIMESTAMP(0),
    PRIMARY KEY(regId, userNo));

-- labels of the status codes, for the pie charts
CREATE TABLE durum_ad(alan VARCHAR, kod INT, ad VARCHAR);
INSERT INTO durum_ad VALUES
 ('odev', 0, 'Kontrol Edilmedi'), ('odev', 1, 'Yapmadı'), ('odev', 2, 'Eksik Yaptı'), ('odev', 3, 'Gelmedi'),
 ('odev', 4, 'Yaptı'), ('odev', 5, 'Geç Yaptı'), ('odev', 6, 'Getirmedi'),
 ('yoklama', 0, 'Derste'), ('yoklama', 1, 'Devamsız'), ('yoklama', 2, 'Geç Geldi'), ('yoklama', 3, 'İzinli'),
 ('yoklama', 4, 'Raporlu'),
 ('etut', 0, 'Bekleyen'), ('etut', 1, 'Katıldı'), ('etut', 2, 'Katılmadı');

-- ---------------------------------------------------------------------------------------- timetable

CREATE TABLE ders_saati(saatNo INT PRIMARY KEY, hi VARCHAR, hs VARCHAR, baslangic TIME);
INSERT INTO ders_saati VALUES
 (1, '08:30-09:10', '09:30-10:10', TIME '08:30:00'), (2, '09:20-10:00', '10:20-11:00', TIME '09:20:00'),
 (3, '10:10-10:50', '11:10-11:50', TIME '10:10:00'), (4, '11:00-11:40', '12:00-12:40', TIME '11:00:00');

-- a lesson slot; gun 0 Sunday .. 6 Saturday (as the app's weekday); kimlik = gun*100 + sinif*10 + saatNo
CREATE TABLE ders_prog(kimlik INT PRIMARY KEY, sinif INT, ders INT, ikNo INT, gun INT, saatNo INT, sezon INT);
INSERT INTO ders_prog
SELECT CAST(g.X AS INT) * 100 + v.snf * 10 + v.saat, v.snf, v.ders, v.ik, CAST(g.X AS INT), v.saat, 2026
FROM SYSTEM_RANGE(0, 6) g CROSS JOIN (VALUES
 (1, 1, 1, 11), (1, 2, 2, 12), (1, 3, 1, 11), (1, 4, 3, 19),
 (2, 1, 2, 12), (2, 2, 1, 11), (2, 3, 4, 18), (2, 4, 3, 19),
 (3, 1, 4, 18), (3, 2, 4, 18), (3, 3, 3, 19), (3, 4, 3, 19)) v(snf, saat, ders, ik);

CREATE TABLE nobet(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, ikNo INT, gun INT, saatNo INT,
    yer VARCHAR, sezon INT);
INSERT INTO nobet(ikNo, gun, saatNo, yer, sezon)
SELECT 11, CAST(X AS INT), 2, CASE CAST(X AS INT) WHEN 0 THEN 'Kütüphane' WHEN 1 THEN 'Bahçe' WHEN 2 THEN 'Kantin'
  WHEN 3 THEN 'Koridor 1' WHEN 4 THEN 'Bahçe' WHEN 5 THEN 'Giriş Kapısı' ELSE 'Yemekhane' END, 2026
FROM SYSTEM_RANGE(0, 6);
INSERT INTO nobet(ikNo, gun, saatNo, yer, sezon) VALUES (12, 1, 1, 'Koridor 2', 2026), (12, 3, 1, 'Koridor 2', 2026),
 (12, 5, 1, 'Bahçe', 2026);

-- ---------------------------------------------------------------------------------------- messages

-- gonderenNo / aliciNo: ikNo for staff (tur p), the account number for parents and students
CREATE TABLE mesaj(kimlik INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000) PRIMARY KEY, gonderenTur CHAR(1),
    gonderenNo INT, konu VARCHAR, metin VARCHAR, ek VARCHAR DEFAULT '', tur INT DEFAULT 1,
    tarih TIMESTAMP(0) DEFAULT LOCALTIMESTAMP, sezon INT, sube INT);
CREATE TABLE mesaj_alici(kimlik INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000) PRIMARY KEY, mesaj INT,
    aliciTur CHAR(1), aliciNo INT, grup INT, okundu BOOLEAN DEFAULT FALSE, silindi BOOLEAN DEFAULT FALSE);
INSERT INTO mesaj(kimlik, gonderenTur, gonderenNo, konu, metin, ek, tur, tarih, sezon, sube) VALUES
 (1, 'p', 11, 'Veli toplantısı', '<p>Sayın velimiz, <b>cuma günü</b> saat 17:00''de veli toplantımız vardır.</p>', '', 1,
  CAST(CURRENT_DATE - 2 AS TIMESTAMP) + TIME '14:20:00', 2026, 1),
 (2, 'p', 15, 'Karne günü', '<p>Karneler dönem sonunda okulda verilecektir.</p>', 'api/Files/Bulletin?id=1', 2,
  CAST(CURRENT_DATE - 5 AS TIMESTAMP) + TIME '09:00:00', 2026, 1),
 (3, 'v', 1001, 'Ödev hakkında', 'Merhaba hocam, denklemler ödevinin teslim günü nedir?', '', 1,
  CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '20:05:00', 2026, 1),
 (4, 'p', 12, 'Zümre toplantısı', 'Zümre toplantısı gündemi ektedir.', 'api/Files/Bulletin?id=2', 1,
  CAST(CURRENT_DATE - 3 AS TIMESTAMP) + TIME '16:40:00', 2026, 1),
 (5, 'p', 11, 'Etüt programı', 'Bu hafta matematik etüdün salı ve perşembe.', '', 1,
  CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '12:30:00', 2026, 1),
 (6, 'p', 11, 'Sınav sonucu', 'Ece son denemede sınıf birincisi oldu, tebrikler.', '', 1,
  CAST(CURRENT_DATE - 4 AS TIMESTAMP) + TIME '11:10:00', 2026, 1),
 (7, 'v', 1002, 'Devamsızlık', 'Can bugün hastaneye gideceği için gelemeyecek.', '', 1,
  CAST(CURRENT_DATE AS TIMESTAMP) + TIME '07:45:00', 2026, 1);
-- grup: 1 staff, 2 parent, 3 student
INSERT INTO mesaj_alici(mesaj, aliciTur, aliciNo, grup, okundu) VALUES
 (1, 'v', 1001, 2, FALSE), (2, 'v', 1001, 2, TRUE), (2, 'v', 1002, 2, FALSE), (2, 'v', 1003, 2, FALSE),
 (3, 'p', 11, 1, FALSE), (4, 'p', 11, 1, TRUE), (5, 'o', 2001, 3, FALSE), (6, 'v', 1004, 2, FALSE),
 (7, 'p', 11, 1, FALSE), (7, 'p', 12, 1, FALSE);

-- one-to-one chat (ChatActivity); numbers are account numbers
CREATE TABLE sohbet(kimlik INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000) PRIMARY KEY, gonderenNo INT,
    gonderenTur CHAR(1), aliciNo INT, aliciTur CHAR(1), baslik VARCHAR, metin VARCHAR, resim VARBINARY,
    tarih TIMESTAMP(0) DEFAULT LOCALTIMESTAMP, iletildi BOOLEAN DEFAULT FALSE);
INSERT INTO sohbet(gonderenNo, gonderenTur, aliciNo, aliciTur, baslik, metin, tarih) VALUES
 (3267, 'p', 301, 'p', 'Sohbet', 'Günaydın Ayşe Hanım, toplantı saat kaçta?', CAST(CURRENT_DATE AS TIMESTAMP) + TIME '08:05:00'),
 (3267, 'p', 301, 'p', 'Sohbet', 'Müsait olduğunuzda odama uğrar mısınız?', CAST(CURRENT_DATE AS TIMESTAMP) + TIME '08:07:00'),
 (3267, 'p', 1001, 'v', 'Sohbet', 'Merhaba, servis saatleri değişti.', CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '17:30:00');

CREATE TABLE bildirim(kimlik INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000) PRIMARY KEY, userNo INT,
    hedefTur CHAR(1), firmaKod INT, baslik VARCHAR, mesaj VARCHAR, zaman TIMESTAMP(0) DEFAULT LOCALTIMESTAMP);
-- userNo set: that account only; otherwise every account of type hedefTur (NULL: everyone)
INSERT INTO bildirim(userNo, hedefTur, firmaKod, baslik, mesaj, zaman) VALUES
 (1001, NULL, 1, 'Yeni ödev', 'Matematik: Denklemler konusundan ödev verildi.', CAST(CURRENT_DATE AS TIMESTAMP) + TIME '09:00:00'),
 (NULL, 'v', 1, 'Veli toplantısı', 'Cuma günü saat 17:00''de veli toplantısı yapılacaktır.', CAST(CURRENT_DATE - 3 AS TIMESTAMP) + TIME '10:00:00'),
 (NULL, 'o', 1, 'Deneme sınavı', '2. Genel Deneme sonuçları açıklandı.', CAST(CURRENT_DATE - 5 AS TIMESTAMP) + TIME '15:00:00'),
 (NULL, 'p', 1, 'Öğretmenler kurulu', 'Kurul toplantısı çarşamba 15:30''da.', CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '11:00:00'),
 (NULL, NULL, 1, 'Hoş geldiniz', 'Okulumuzun mobil uygulamasına hoş geldiniz.', CAST(CURRENT_DATE - 30 AS TIMESTAMP) + TIME '09:00:00');

-- ---------------------------------------------------------------------------------------- homework

CREATE TABLE konu(kimlik INT PRIMARY KEY, ders INT, devre VARCHAR, konuKod INT, ad VARCHAR);
INSERT INTO konu VALUES
 (1, 1, '9.Snf', 101, 'Sayılar'), (2, 1, '9.Snf', 102, 'Denklemler'), (3, 1, '9.Snf', 103, 'Kümeler'),
 (4, 1, '10.Snf', 201, 'Fonksiyonlar'), (5, 1, '10.Snf', 202, 'Polinomlar'), (6, 1, '11.Snf', 301, 'Trigonometri'),
 (7, 2, '9.Snf', 111, 'Sözcükte Anlam'), (8, 2, '9.Snf', 112, 'Cümlede Anlam'), (9, 2, '9.Snf', 113, 'Paragraf'),
 (10, 2, '10.Snf', 211, 'Yazım Kuralları'),
 (11, 3, '9.Snf', 121, 'Kuvvet ve Hareket'), (12, 3, '9.Snf', 122, 'Madde ve Özellikleri'), (13, 3, '9.Snf', 123, 'Enerji'),
 (14, 4, '9.Snf', 131, 'Tenses'), (15, 4, '11.Snf', 331, 'Reading');

-- sinif 0 = given to several classes (each pupil's class is in odev_ogrenci); uTarih 1990 = never controlled
CREATE TABLE odev(kimlik INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000) PRIMARY KEY, ikNo INT, ders INT,
    konu INT, aciklama VARCHAR, sinif INT, sube INT, sezon INT, vTarih TIMESTAMP(0), kTarih TIMESTAMP(0),
    uTarih TIMESTAMP(0) DEFAULT TIMESTAMP '1990-01-01 00:00:00', foto VARBINARY, dosya VARCHAR DEFAULT '');
CREATE TABLE odev_ogrenci(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, odev INT, ogrenci INT,
    sinif INT, drm INT DEFAULT 0);
INSERT INTO odev(kimlik, ikNo, ders, konu, aciklama, sinif, sube, sezon, vTarih, kTarih, uTarih, foto) VALUES
 (1, 11, 1, 2, 'Denklemler konusundan 20 soru çözülecek.', 1, 1, 2026, CAST(CURRENT_DATE AS TIMESTAMP) + TIME '08:45:00',
  CAST(CURRENT_DATE + 3 AS TIMESTAMP) + TIME '23:59:00', TIMESTAMP '1990-01-01 00:00:00', NULL),
 (2, 11, 1, 1, 'Sayılar testi, sayfa 40-42.', 1, 1, 2026, CAST(CURRENT_DATE - 3 AS TIMESTAMP) + TIME '09:00:00',
  CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '23:59:00', TIMESTAMP '1990-01-01 00:00:00', NULL),
 (3, 11, 1, 3, 'Kümeler konusunun özeti çıkarılacak.', 1, 1, 2026, CAST(CURRENT_DATE - 10 AS TIMESTAMP) + TIME '09:00:00',
  CAST(CURRENT_DATE - 7 AS TIMESTAMP) + TIME '23:59:00', CAST(CURRENT_DATE - 6 AS TIMESTAMP) + TIME '10:00:00', NULL),
 (4, 11, 1, 4, 'Fonksiyonlar çalışma kâğıdı.', 2, 1, 2026, CAST(CURRENT_DATE - 2 AS TIMESTAMP) + TIME '09:20:00',
  CAST(CURRENT_DATE + 2 AS TIMESTAMP) + TIME '23:59:00', TIMESTAMP '1990-01-01 00:00:00', NULL),
 (5, 12, 2, 9, 'Kitaptaki paragraf sorularını çözünüz (fotoğraftaki sayfalar).', 1, 1, 2026,
  CAST(CURRENT_DATE AS TIMESTAMP) + TIME '10:30:00', CAST(CURRENT_DATE + 5 AS TIMESTAMP) + TIME '23:59:00',
  TIMESTAMP '1990-01-01 00:00:00',
  X'89504e470d0a1a0a0000000d49484452000000080000000808020000004b6d29dc0000001149444154789c633811508115310c2d090027116401b631a79b0000000049454e44ae426082'),
 (6, 19, 3, 11, 'Kuvvet ve hareket deney raporu.', 1, 1, 2026, CAST(CURRENT_DATE - 5 AS TIMESTAMP) + TIME '11:00:00',
  CAST(CURRENT_DATE + 1 AS TIMESTAMP) + TIME '23:59:00', TIMESTAMP '1990-01-01 00:00:00', NULL);
INSERT INTO odev_ogrenci(odev, ogrenci, sinif, drm)
SELECT od.kimlik, o.kimlik, o.sinif,
  CASE WHEN od.kimlik = 3 THEN CASE MOD(o.kimlik, 3) WHEN 0 THEN 4 WHEN 1 THEN 1 ELSE 2 END ELSE 0 END
FROM odev od JOIN ogrenci o ON o.sinif = od.sinif ORDER BY od.kimlik, o.kimlik;

-- online (test) homework: questions come from books; answers are the pupil's
CREATE TABLE online_odev(kimlik INT PRIMARY KEY, ders INT, konu VARCHAR, sinif INT, vTarih TIMESTAMP(0),
    kTarih TIMESTAMP(0), sezon INT);
CREATE TABLE online_soru(kimlik INT PRIMARY KEY, odev INT, kitapNo INT, sayfaNo INT, soruNo INT, cevap VARCHAR);
CREATE TABLE online_cevap(odev INT, ogrenci INT, soru INT, cevap VARCHAR, PRIMARY KEY(odev, ogrenci, soru));
INSERT INTO online_odev VALUES
 (1, 1, 'Denklemler Testi', 1, CAST(CURRENT_DATE - 2 AS TIMESTAMP) + TIME '09:00:00', CAST(CURRENT_DATE + 3 AS TIMESTAMP) + TIME '23:59:00', 2026),
 (2, 2, 'Paragraf Testi', 1, CAST(CURRENT_DATE - 8 AS TIMESTAMP) + TIME '09:00:00', CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '23:59:00', 2026),
 (3, 3, 'Enerji Okuma Ödevi', 1, CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '09:00:00', CAST(CURRENT_DATE + 6 AS TIMESTAMP) + TIME '23:59:00', 2026),
 (4, 1, 'Fonksiyonlar Testi', 2, CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '09:00:00', CAST(CURRENT_DATE + 4 AS TIMESTAMP) + TIME '23:59:00', 2026);
INSERT INTO online_soru VALUES
 (1, 1, 12, 5, 1, 'A'), (2, 1, 12, 5, 2, 'C'), (3, 1, 12, 5, 3, 'B'), (4, 1, 12, 6, 4, 'D'),
 (5, 2, 21, 14, 1, 'B'), (6, 2, 21, 14, 2, 'B'), (7, 2, 21, 15, 3, 'A'),
 (8, 4, 13, 30, 1, 'C'), (9, 4, 13, 30, 2, 'A');
INSERT INTO online_cevap VALUES (2, 1001, 5, 'B'), (2, 1001, 6, 'D'), (2, 1001, 7, 'A');

-- ---------------------------------------------------------------------------------------- attendance

-- dersProg NULL: a whole-day record (leave); otherwise a lesson of that day
CREATE TABLE yoklama(kimlik INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000) PRIMARY KEY, ogrenci INT,
    dersProg INT, tarih TIMESTAMP(0), tur INT, aciklama VARCHAR DEFAULT '', sezon INT);
-- a lesson whose attendance was taken on that date
CREATE TABLE yoklama_ders(dersProg INT, tarih DATE, PRIMARY KEY(dersProg, tarih));
INSERT INTO yoklama(ogrenci, dersProg, tarih, tur, aciklama, sezon)
SELECT v.ogr,
  CASE WHEN v.saat = 0 THEN NULL ELSE MOD(ISO_DAY_OF_WEEK(CURRENT_DATE - v.k), 7) * 100 + v.snf * 10 + v.saat END,
  CAST(CURRENT_DATE - v.k AS TIMESTAMP) + COALESCE(ds.baslangic, TIME '08:00:00'), v.tur, v.acik, 2026
FROM (VALUES
  (1001, 1, 1, 1, 1, 'Habersiz'), (1001, 3, 1, 2, 2, 'Servis gecikti'), (1001, 5, 1, 0, 3, 'Aile izni'),
  (1001, 9, 1, 1, 4, 'Grip raporu'), (1002, 2, 1, 2, 1, ''), (1004, 1, 2, 1, 2, ''),
  (1002, 0, 1, 3, 1, 'Habersiz'), (1001, 0, 1, 3, 2, 'Servis gecikti'), (1003, 0, 1, 0, 3, 'Doktor randevusu'))
  v(ogr, k, snf, saat, tur, acik)
LEFT JOIN ders_saati ds ON ds.saatNo = v.saat;
INSERT INTO yoklama_ders
SELECT DISTINCT dersProg, CAST(tarih AS DATE) FROM yoklama WHERE dersProg IS NOT NULL;

-- ---------------------------------------------------------------------------------------- etude, sleep

CREATE TABLE etut(kimlik INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000) PRIMARY KEY, ikNo INT, ders INT,
    baslangic TIMESTAMP(0), saatNo INT, saat VARCHAR, part INT, konu VARCHAR, derslik VARCHAR, sube INT, sezon INT);
-- durum: 0 not controlled, 1 attended, 2 absent
CREATE TABLE etut_ogrenci(kimlik INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000) PRIMARY KEY, etut INT,
    ogrenci INT, durum INT DEFAULT 0);
INSERT INTO etut(kimlik, ikNo, ders, baslangic, saatNo, saat, part, konu, derslik, sube, sezon) VALUES
 (1, 11, 1, CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '15:30:00', 7, '15:30-16:10', 0, 'Denklemler', 'D-101', 1, 2026),
 (2, 11, 1, CAST(CURRENT_DATE AS TIMESTAMP) + TIME '15:30:00', 7, '15:30-16:10', 0, 'Kümeler', 'D-101', 1, 2026),
 (3, 11, 1, CAST(CURRENT_DATE AS TIMESTAMP) + TIME '16:20:00', 8, '16:20-16:40', 1, 'Sayılar', 'D-102', 1, 2026),
 (4, 11, 1, CAST(CURRENT_DATE + 1 AS TIMESTAMP) + TIME '15:30:00', 7, '15:30-16:10', 0, 'Fonksiyonlar', 'D-101', 1, 2026),
 (5, 12, 2, CAST(CURRENT_DATE - 2 AS TIMESTAMP) + TIME '15:30:00', 7, '15:30-16:10', 0, 'Paragraf', 'D-103', 1, 2026);
INSERT INTO etut_ogrenci(etut, ogrenci, durum) VALUES
 (1, 1001, 1), (1, 1002, 2), (1, 1004, 1), (2, 1001, 0), (2, 1003, 0), (3, 1002, 0), (3, 1005, 0),
 (4, 1001, 0), (5, 1001, 2), (5, 1003, 1);

-- dormitory: 0 none, 1 slept, 2 slept little, 3 did not sleep, 4 absent
CREATE TABLE uyku(ogrenci INT, tarih DATE, durum INT, PRIMARY KEY(ogrenci, tarih));
INSERT INTO uyku SELECT o.kimlik, CURRENT_DATE - CAST(r.X AS INT), MOD(o.kimlik + CAST(r.X AS INT), 4) + 1
FROM ogrenci o CROSS JOIN SYSTEM_RANGE(1, 6) r WHERE o.yatili;

-- ---------------------------------------------------------------------------------------- exams

CREATE TABLE sinav(kod VARCHAR PRIMARY KEY, ad VARCHAR, turAdi VARCHAR, aciklama VARCHAR, tarih TIMESTAMP(0), sezon INT);
CREATE TABLE sinav_ders(sinav VARCHAR, dersKodu VARCHAR, ders INT, sira INT);
CREATE TABLE sinav_soru(sinav VARCHAR, dersKodu VARCHAR, soruNo INT, cevap VARCHAR, konu INT);
-- cevap ' ' = left blank
CREATE TABLE sinav_cevap(sinav VARCHAR, ogrenci INT, dersKodu VARCHAR, soruNo INT, cevap VARCHAR);
CREATE TABLE puan_agirlik(sinav VARCHAR, puanTuru VARCHAR, dersKodu VARCHAR, katsayi DECIMAL(5, 2));
INSERT INTO sinav VALUES
 ('DNM-01', '1. Genel Deneme', 'Deneme Sınavı', 'Türkçe, Matematik, Fen', CAST(CURRENT_DATE - 20 AS TIMESTAMP) + TIME '10:00:00', 2026),
 ('DNM-02', '2. Genel Deneme', 'Deneme Sınavı', 'Türkçe, Matematik, Fen', CAST(CURRENT_DATE - 6 AS TIMESTAMP) + TIME '10:00:00', 2026),
 ('TRM-01', 'Matematik Tarama 1', 'Tarama Sınavı', 'Sayılar, denklemler, kümeler', CAST(CURRENT_DATE - 3 AS TIMESTAMP) + TIME '14:00:00', 2026);
INSERT INTO sinav_ders VALUES
 ('DNM-01', 'TUR', 2, 1), ('DNM-01', 'MAT', 1, 2), ('DNM-01', 'FEN', 3, 3),
 ('DNM-02', 'TUR', 2, 1), ('DNM-02', 'MAT', 1, 2), ('DNM-02', 'FEN', 3, 3),
 ('TRM-01', 'MAT', 1, 1);
INSERT INTO sinav_soru
SELECT sd.sinav, sd.dersKodu, CAST(r.X AS INT),
  SUBSTRING('ABCDE', MOD(CAST(r.X AS INT) * 3 + ASCII(RIGHT(sd.sinav, 1)) + sd.sira, 5) + 1, 1),
  (SELECT MIN(k.kimlik) FROM konu k WHERE k.ders = sd.ders AND k.devre = '9.Snf') + MOD(CAST(r.X AS INT) - 1, 3)
FROM sinav_ders sd JOIN SYSTEM_RANGE(1, 10) r ON r.X <= CASE WHEN sd.sinav = 'TRM-01' THEN 8 ELSE 10 END;
INSERT INTO sinav_cevap
SELECT q.sinav, o.kimlik, q.dersKodu, q.soruNo,
  CASE WHEN MOD(o.kimlik * 7 + q.soruNo * 3 + ASCII(q.dersKodu) + ASCII(RIGHT(q.sinav, 1)) * 5, 10)
         < 5 + MOD(o.kimlik, 4) THEN q.cevap
       WHEN MOD(o.kimlik + q.soruNo, 4) = 0 THEN ' '
       ELSE SUBSTRING('ABCDE', MOD(POSITION(q.cevap IN 'ABCDE'), 5) + 1, 1) END
FROM sinav_soru q JOIN ogrenci o
  ON (q.sinav = 'DNM-01' AND o.sinif IN (1, 2)) OR q.sinav = 'DNM-02' OR (q.sinav = 'TRM-01' AND o.sinif = 1);
INSERT INTO puan_agirlik
SELECT s.kod, a.tur, a.dk, a.kat FROM sinav s CROSS JOIN (VALUES
  ('SAY', 'MAT', 3.0), ('SAY', 'FEN', 3.0), ('SAY', 'TUR', 1.5), ('EA', 'MAT', 3.0), ('EA', 'TUR', 3.0),
  ('EA', 'FEN', 1.0), ('SÖZ', 'TUR', 4.0), ('SÖZ', 'MAT', 1.0), ('SÖZ', 'FEN', 1.0)) a(tur, dk, kat)
WHERE s.kod LIKE 'DNM%';
INSERT INTO puan_agirlik VALUES ('TRM-01', 'MAT', 'MAT', 5.0);

-- per pupil and course: questions, correct, blank, wrong and net (4 wrong cancel 1 correct)
CREATE VIEW sinav_net AS
SELECT x.sinav, x.ogrenci, x.dersKodu, x.ss, x.dc, x.bos, x.ss - x.dc - x.bos AS yc,
  CAST(x.dc - (x.ss - x.dc - x.bos) / 4.0 AS DECIMAL(6, 2)) AS net
FROM (SELECT k.sinav, k.ogrenci, q.dersKodu, COUNT(*) AS ss,
        SUM(CASE WHEN a.cevap = q.cevap THEN 1 ELSE 0 END) AS dc,
        SUM(CASE WHEN TRIM(COALESCE(a.cevap, '')) = '' THEN 1 ELSE 0 END) AS bos
      FROM (SELECT DISTINCT sinav, ogrenci FROM sinav_cevap) k
      JOIN sinav_soru q ON q.sinav = k.sinav
      LEFT JOIN sinav_cevap a ON a.sinav = k.sinav AND a.ogrenci = k.ogrenci AND a.dersKodu = q.dersKodu
        AND a.soruNo = q.soruNo
      GROUP BY k.sinav, k.ogrenci, q.dersKodu) x;
-- score per score type: 100 + the weighted sum of the nets
CREATE VIEW sinav_puan AS
SELECT n.sinav, n.ogrenci, a.puanTuru, 100 + SUM(n.net * a.katsayi) AS puan
FROM sinav_net n JOIN puan_agirlik a ON a.sinav = n.sinav AND a.dersKodu = n.dersKodu
GROUP BY n.sinav, n.ogrenci, a.puanTuru;

-- written exams to come
CREATE TABLE yazili(kimlik INT PRIMARY KEY, sinif INT, ders INT, konu VARCHAR, tarih TIMESTAMP(0), sezon INT);
INSERT INTO yazili VALUES
 (1, 1, 1, 'Denklemler, Kümeler', CAST(CURRENT_DATE + 3 AS TIMESTAMP) + TIME '10:10:00', 2026),
 (2, 1, 2, 'Paragraf, Cümlede Anlam', CAST(CURRENT_DATE + 6 AS TIMESTAMP) + TIME '09:20:00', 2026),
 (3, 1, 3, 'Kuvvet ve Hareket', CAST(CURRENT_DATE + 10 AS TIMESTAMP) + TIME '11:00:00', 2026),
 (4, 1, 4, 'Tenses', CAST(CURRENT_DATE - 5 AS TIMESTAMP) + TIME '08:30:00', 2026),
 (5, 2, 1, 'Fonksiyonlar', CAST(CURRENT_DATE + 4 AS TIMESTAMP) + TIME '09:20:00', 2026),
 (6, 3, 4, 'Reading', CAST(CURRENT_DATE + 2 AS TIMESTAMP) + TIME '08:30:00', 2026);

-- report-card grades: one row per grade; kinds in not_turu (grup 1 exams, 2 performance, 3 other)
CREATE TABLE not_turu(kod VARCHAR PRIMARY KEY, ad VARCHAR, grup INT, sira INT);
INSERT INTO not_turu VALUES
 ('S1', '1. Yazılı', 1, 1), ('S2', '2. Yazılı', 1, 2), ('S3', '3. Yazılı', 1, 3), ('S4', '4. Yazılı', 1, 4),
 ('S5', '5. Yazılı', 1, 5), ('SOrtak', 'Ortak Sınav', 1, 6), ('P1', '1. Performans', 2, 7), ('P2', '2. Performans', 2, 8),
 ('P3', '3. Performans', 2, 9), ('E1', '1. Etkinlik', 3, 10), ('E2', '2. Etkinlik', 3, 11), ('E3', '3. Etkinlik', 3, 12),
 ('E4', '4. Etkinlik', 3, 13), ('E5', '5. Etkinlik', 3, 14), ('Proje', 'Proje', 3, 15);
CREATE TABLE notlar(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, ogrenci INT, ders INT, donem INT,
    tur VARCHAR, notu INT, ikNo INT, sezon INT);
INSERT INTO notlar(ogrenci, ders, donem, tur, notu, ikNo, sezon)
SELECT o.kimlik, g.ders, g.donem, g.tur, 50 + MOD(o.kimlik * 7 + g.ders * 11 + ASCII(RIGHT(g.tur, 1)) * 3, 50), g.ik, 2026
FROM ogrenci o CROSS JOIN (VALUES
  (1, 1, 'S1', 11), (1, 1, 'S2', 11), (1, 1, 'P1', 11), (1, 1, 'Proje', 11),
  (2, 1, 'S1', 12), (2, 1, 'S2', 12), (2, 1, 'P1', 12),
  (3, 1, 'S1', 19), (3, 1, 'S2', 19), (3, 1, 'P1', 19),
  (1, 2, 'S1', 11), (2, 2, 'S1', 12)) g(ders, donem, tur, ik)
WHERE o.sinif IN (1, 2);

-- ---------------------------------------------------------------------------------------- meals

CREATE TABLE ogun(kod INT PRIMARY KEY, ad VARCHAR);
INSERT INTO ogun VALUES (1, 'Kahvaltı'), (2, 'Öğle Yemeği'), (3, 'Akşam Yemeği');
CREATE TABLE yemek(kod INT PRIMARY KEY, ad VARCHAR);
INSERT INTO yemek VALUES
 (1, 'Mercimek Çorbası'), (2, 'Tavuk Sote'), (3, 'Pilav'), (4, 'Ayran'), (5, 'Beyaz Peynir'), (6, 'Zeytin'),
 (7, 'Haşlanmış Yumurta'), (8, 'Kuru Fasulye'), (9, 'Mevsim Salata'), (10, 'Sütlaç'), (11, 'Ezogelin Çorbası'),
 (12, 'Izgara Köfte'), (13, 'Makarna'), (14, 'Yoğurt');
CREATE TABLE menu(tarih DATE, ogun INT, yemek INT, sube INT, sira INT);
INSERT INTO menu
SELECT CURRENT_DATE + CAST(d.X AS INT), m.ogun,
  CASE m.yer WHEN 'corba' THEN CASE MOD(ABS(CAST(d.X AS INT)), 2) WHEN 0 THEN 1 ELSE 11 END
             WHEN 'ana' THEN CASE MOD(ABS(CAST(d.X AS INT)), 3) WHEN 0 THEN 2 WHEN 1 THEN 8 ELSE 12 END
             ELSE m.yemek END,
  s.kimlik, m.sira
FROM SYSTEM_RANGE(-7, 7) d CROSS JOIN sube s CROSS JOIN (VALUES
  (1, 'sabit', 5, 1), (1, 'sabit', 6, 2), (1, 'sabit', 7, 3),
  (2, 'corba', 0, 1), (2, 'ana', 0, 2), (2, 'sabit', 3, 3), (2, 'sabit', 4, 4),
  (3, 'sabit', 13, 1), (3, 'sabit', 9, 2), (3, 'sabit', 10, 3), (3, 'sabit', 14, 4)) m(ogun, yer, yemek, sira);
-- how much a pupil ate: 1 half, 2 all, 3 none (0 not recorded)
CREATE TABLE yemek_durum(tarih DATE, ogrenci INT, ogun INT, yemek INT, durum INT, PRIMARY KEY(tarih, ogrenci, ogun, yemek));
INSERT INTO yemek_durum
SELECT m.tarih, o.kimlik, m.ogun, m.yemek, MOD(m.yemek + o.kimlik, 3) + 1
FROM menu m JOIN ogrenci o ON o.sube = m.sube AND o.yatili
WHERE m.tarih IN (CURRENT_DATE - 1, CURRENT_DATE) AND m.ogun IN (1, 2);

-- ---------------------------------------------------------------------------------------- payments, cash desk

-- tarih NULL = not paid yet
CREATE TABLE taksit(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, ogrenci INT, vade TIMESTAMP(0),
    alacak DECIMAL(10, 2), alinan DECIMAL(10, 2), tarih TIMESTAMP(0), aciklama VARCHAR, grupExtra VARCHAR,
    odemeSekli VARCHAR, banka VARCHAR);
INSERT INTO taksit(ogrenci, vade, alacak, alinan, tarih, aciklama, grupExtra, odemeSekli, banka)
SELECT 1001, CAST(DATEADD(MONTH, CAST(r.X AS INT), CURRENT_DATE) AS TIMESTAMP), 4500,
  CASE WHEN r.X <= -2 THEN 4500 ELSE 0 END,
  CASE WHEN r.X = -2 THEN CAST(CURRENT_DATE AS TIMESTAMP) + TIME '10:15:00'
       WHEN r.X < -2 THEN CAST(DATEADD(MONTH, CAST(r.X AS INT), CURRENT_DATE) AS TIMESTAMP) + TIME '11:00:00' END,
  (r.X + 5) || '. taksit', 'Eğitim Ücreti', CASE WHEN r.X = -2 THEN 'Nakit' ELSE 'Banka' END,
  CASE WHEN r.X <> -2 THEN 'Ziraat Bankası' END
FROM SYSTEM_RANGE(-4, 3) r;
INSERT INTO taksit(ogrenci, vade, alacak, alinan, tarih, aciklama, grupExtra, odemeSekli, banka) VALUES
 (1001, CAST(DATEADD(MONTH, 1, CURRENT_DATE) AS TIMESTAMP), 2500, 0, NULL, 'Yemek ücreti', 'Yemek Ücreti', 'Nakit', NULL),
 (1004, CAST(CURRENT_DATE - 3 AS TIMESTAMP), 6000, 6000, CAST(CURRENT_DATE AS TIMESTAMP) + TIME '13:40:00', '2. taksit', 'Eğitim Ücreti', 'Visa', 'Garanti BBVA'),
 (1004, CAST(DATEADD(MONTH, 1, CURRENT_DATE) AS TIMESTAMP), 6000, 0, NULL, '3. taksit', 'Eğitim Ücreti', 'Visa', NULL),
 (1002, CAST(CURRENT_DATE - 10 AS TIMESTAMP), 5000, 5000, CAST(CURRENT_DATE - 10 AS TIMESTAMP) + TIME '09:30:00', '1. taksit', 'Eğitim Ücreti', 'Nakit', NULL),
 (1007, CAST(CURRENT_DATE - 1 AS TIMESTAMP), 5500, 5500, CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '15:00:00', '1. taksit', 'Eğitim Ücreti', 'Cek', NULL);

-- other cash movements. grup: gider, ogrenci (refunds), maas, gelir, ekstra, virman, alinanVerilen, kredi, odemeler
CREATE TABLE kasa_hareket(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, tarih TIMESTAMP(0), grup VARCHAR,
    sube INT, ad VARCHAR DEFAULT '', soyad VARCHAR DEFAULT '', kalem VARCHAR DEFAULT '', odemeSekli VARCHAR,
    banka VARCHAR, aciklama VARCHAR DEFAULT '', verilen DECIMAL(10, 2) DEFAULT 0, alinan DECIMAL(10, 2) DEFAULT 0,
    alacak DECIMAL(10, 2) DEFAULT 0, kesinti DECIMAL(10, 2) DEFAULT 0, verecek DECIMAL(10, 2) DEFAULT 0);
INSERT INTO kasa_hareket(tarih, grup, sube, ad, soyad, kalem, odemeSekli, banka, aciklama, verilen, alinan, alacak, kesinti, verecek) VALUES
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '09:10:00', 'gider', 1, '', '', 'Kırtasiye', 'Nakit', NULL, 'Fotokopi kağıdı', 750, 0, 0, 0, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '11:25:00', 'gider', 1, '', '', 'Elektrik faturası', 'Banka', 'Ziraat Bankası', 'Kasım dönemi', 3200, 0, 0, 0, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '10:00:00', 'ogrenci', 2, 'Zehra', 'Polat', 'İade', 'Nakit', NULL, 'Servis ücreti iadesi', 800, 0, 0, 0, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '12:00:00', 'maas', 1, 'Mehmet', 'Kaya', 'Maaş', 'Banka', 'Ziraat Bankası', 'Aylık maaş', 42000, 0, 0, 1500, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '12:05:00', 'maas', 2, 'Fatma', 'Koç', 'Maaş', 'Banka', 'İş Bankası', 'Aylık maaş', 39000, 0, 0, 1200, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '14:00:00', 'gelir', 1, '', '', 'Kantin kirası', 'Nakit', NULL, 'Aralık kirası', 0, 5000, 0, 0, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '14:30:00', 'ekstra', 1, 'Ece', 'Kara', 'Kitap seti', 'Nakit', NULL, 'Yayın seti', 0, 1200, 1200, 0, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '16:00:00', 'virman', 1, '', '', 'Kasadan bankaya', 'Nakit', NULL, 'Günlük yatırma', 10000, 0, 0, 0, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '16:00:00', 'virman', 1, '', '', 'Kasadan bankaya', 'Banka', 'Ziraat Bankası', 'Günlük yatırma', 0, 10000, 0, 0, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '15:10:00', 'alinanVerilen', 1, 'Hasan', 'Çelik', 'Avans iadesi', 'Nakit', NULL, '', 0, 500, 0, 0, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '08:50:00', 'kredi', 1, '', '', 'Yakıt', 'Visa', 'Garanti BBVA', 'Servis aracı', 1800, 0, 0, 0, 0),
 (CAST(CURRENT_DATE AS TIMESTAMP) + TIME '17:00:00', 'odemeler', 2, '', '', 'Bina kirası', 'Banka', 'İş Bankası', 'Ocak kirası', 0, 0, 0, 0, 25000),
 (CAST(CURRENT_DATE - 4 AS TIMESTAMP) + TIME '10:00:00', 'gelir', 1, '', '', 'Devreden kasa', 'Nakit', NULL, '', 0, 20000, 0, 0, 0),
 (CAST(CURRENT_DATE - 4 AS TIMESTAMP) + TIME '10:00:00', 'gelir', 2, '', '', 'Devreden kasa', 'Nakit', NULL, '', 0, 12000, 0, 0, 0),
 (CAST(CURRENT_DATE - 4 AS TIMESTAMP) + TIME '10:00:00', 'gelir', 1, '', '', 'Devreden çek', 'Cek', NULL, '', 0, 15000, 0, 0, 0),
 (CAST(CURRENT_DATE - 4 AS TIMESTAMP) + TIME '10:00:00', 'gelir', 1, '', '', 'Devreden banka', 'Banka', 'Ziraat Bankası', '', 0, 80000, 0, 0, 0),
 (CAST(CURRENT_DATE - 4 AS TIMESTAMP) + TIME '10:00:00', 'gelir', 2, '', '', 'Devreden banka', 'Banka', 'İş Bankası', '', 0, 95000, 0, 0, 0),
 (CAST(CURRENT_DATE - 4 AS TIMESTAMP) + TIME '10:00:00', 'gelir', 1, '', '', 'POS tahsilatı', 'Visa', 'Garanti BBVA', '', 0, 6000, 0, 0, 0);

-- every money movement: the cash movements plus the instalments paid
CREATE VIEW hareket AS
SELECT kimlik, tarih, grup, sube, ad, soyad, kalem, odemeSekli, banka, aciklama, verilen, alinan, alacak, kesinti, verecek
FROM kasa_hareket
UNION ALL
SELECT 100000 + t.kimlik, t.tarih, 'ogrenci', o.sube, o.ad, o.soyad, t.grupExtra, t.odemeSekli, t.banka, t.aciklama,
  CAST(0 AS DECIMAL(10, 2)), t.alinan, t.alacak, CAST(0 AS DECIMAL(10, 2)), CAST(0 AS DECIMAL(10, 2))
FROM taksit t JOIN ogrenci o ON o.kimlik = t.ogrenci WHERE t.tarih IS NOT NULL;
-- today's movements with the campus name
CREATE VIEW bugun_hareket AS
SELECT hr.*, sb.ad AS subeAd FROM hareket hr JOIN sube sb ON sb.kimlik = hr.sube
WHERE CAST(hr.tarih AS DATE) = CURRENT_DATE;

-- registrations (enrolment report)
CREATE TABLE kayit(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, ogrenci INT, sube INT, sezon INT,
    tarih TIMESTAMP(0), tutar DECIMAL(10, 2), iptal BOOLEAN DEFAULT FALSE);
INSERT INTO kayit(ogrenci, sube, sezon, tarih, tutar, iptal) VALUES
 (1001, 1, 2026, CAST(CURRENT_DATE - 100 AS TIMESTAMP) + TIME '10:00:00', 36000, FALSE),
 (1002, 1, 2026, CAST(CURRENT_DATE - 95 AS TIMESTAMP) + TIME '11:00:00', 40000, FALSE),
 (1003, 1, 2026, CAST(CURRENT_DATE - 80 AS TIMESTAMP) + TIME '12:00:00', 40000, FALSE),
 (1004, 1, 2026, CAST(CURRENT_DATE - 60 AS TIMESTAMP) + TIME '10:30:00', 36000, FALSE),
 (1005, 1, 2026, CAST(CURRENT_DATE - 30 AS TIMESTAMP) + TIME '14:00:00', 40000, FALSE),
 (1006, 1, 2026, CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '16:00:00', 40000, FALSE),
 (1007, 2, 2026, CAST(CURRENT_DATE AS TIMESTAMP) + TIME '09:40:00', 44000, FALSE),
 (1008, 2, 2026, CAST(CURRENT_DATE AS TIMESTAMP) + TIME '11:15:00', 42000, FALSE),
 (1009, 1, 2026, CAST(CURRENT_DATE - 40 AS TIMESTAMP) + TIME '10:00:00', 38000, TRUE),
 (901, 1, 2025, CAST(CURRENT_DATE - 420 AS TIMESTAMP) + TIME '10:00:00', 32000, FALSE),
 (902, 1, 2025, CAST(CURRENT_DATE - 400 AS TIMESTAMP) + TIME '10:00:00', 32000, FALSE),
 (903, 2, 2025, CAST(CURRENT_DATE - 380 AS TIMESTAMP) + TIME '10:00:00', 35000, FALSE),
 (904, 1, 2025, CAST(CURRENT_DATE - 370 AS TIMESTAMP) + TIME '10:00:00', 32000, FALSE),
 (905, 2, 2025, CAST(CURRENT_DATE - 340 AS TIMESTAMP) + TIME '10:00:00', 35000, FALSE);

-- ---------------------------------------------------------------------------------------- transport

CREATE TABLE servis(kimlik INT PRIMARY KEY, firmaAd VARCHAR, plaka VARCHAR, sofor INT, hostesAd VARCHAR,
    hostesTel VARCHAR, firmaSahipAd VARCHAR, firmaSahipTel VARCHAR);
INSERT INTO servis VALUES (1, 'Özgür Turizm', '34 ABC 123', 17, 'Nermin Aksoy', '5339876543', 'Oğuz Özgür', '5301112233');
CREATE TABLE tur(kimlik INT PRIMARY KEY, servis INT, ikNo INT, ad VARCHAR, baslangic TIME, bitis TIME, sezon INT);
INSERT INTO tur VALUES (1, 1, 17, 'Sabah', TIME '07:00:00', TIME '08:15:00', 2026),
 (2, 1, 17, 'Akşam', TIME '16:30:00', TIME '17:45:00', 2026);
-- sira NULL: the driver has not ordered the pupils yet; uzaklik: notify distance in metres
CREATE TABLE tur_ogrenci(tur INT, ogrenci INT, sira INT, transport INT, uyariTuru INT, uzaklik INT,
    PRIMARY KEY(tur, ogrenci));
INSERT INTO tur_ogrenci VALUES (1, 1001, 1, 1, 1, 500), (1, 1002, 2, 1, 1, 500), (1, 1004, 3, 1, 1, 700),
 (2, 1001, NULL, 2, 1, 500), (2, 1002, NULL, 2, 1, 500), (2, 1004, NULL, 2, 1, 700);
-- a trip (GetRouteId .. FinishRoute), its bus attendance (1 absent, 2 on the bus), positions and approach alerts
CREATE TABLE sefer(kimlik INT GENERATED BY DEFAULT AS IDENTITY (START WITH 100) PRIMARY KEY, tur INT, ikNo INT,
    regId VARCHAR, baslangic TIMESTAMP(0), bitis TIMESTAMP(0));
CREATE TABLE servis_yoklama(sefer INT, ogrenci INT, durum INT, zaman TIMESTAMP(0), PRIMARY KEY(sefer, ogrenci));
CREATE TABLE konum(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, sefer INT, enlem DOUBLE, boylam DOUBLE,
    zaman TIMESTAMP(0));
CREATE TABLE yaklasma(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, sefer INT, ogrenci INT, mesafe INT,
    zaman TIMESTAMP(0));

-- ---------------------------------------------------------------------------------------- surveys

-- hedef: which account type answers it; zorunlu 1: no "don't participate"; erteleme 1: "remind later"
CREATE TABLE anket(kimlik INT PRIMARY KEY, kod INT, ad VARCHAR, hedef CHAR(1), zorunlu INT, soruZorunlu INT,
    erteleme INT, sezon INT);
INSERT INTO anket VALUES
 (1, 501, 'Veli Memnuniyet Anketi', 'v', 1, 1, 1, 2026),
 (2, 502, 'Öğrenci Etüt Anketi', 'o', 0, 0, 0, 2026),
 (3, 503, 'Personel Yemekhane Anketi', 'p', 0, 0, 1, 2026);
-- gorunum: T free text, C multiple choice, S single choice; cevapGrubu: the option group
CREATE TABLE anket_soru(kimlik INT PRIMARY KEY, anket INT, soruNo INT, metin VARCHAR, gorunum VARCHAR, cevapGrubu INT);
INSERT INTO anket_soru VALUES
 (1, 501, 1, 'Okulumuzdan genel olarak memnun musunuz?', 'S', 1),
 (2, 501, 2, 'Hangi etkinliklere katılmak istersiniz?', 'C', 2),
 (3, 501, 3, 'Görüş ve önerileriniz', 'T', 3),
 (4, 502, 1, 'Etütler size faydalı oluyor mu?', 'S', 4),
 (5, 502, 2, 'Etütler için önerin', 'T', 3),
 (6, 503, 1, 'Yemekhane hizmetinden memnun musunuz?', 'S', 1),
 (7, 503, 2, 'Öneriniz', 'T', 3);
-- cevapKod 1 is the free-text answer (the app files CevapKodu 1 as text)
CREATE TABLE anket_secenek(kimlik INT PRIMARY KEY, grup INT, cevapKod INT, metin VARCHAR);
INSERT INTO anket_secenek VALUES
 (1, 1, 11, 'Çok memnunum'), (2, 1, 12, 'Memnunum'), (3, 1, 13, 'Kararsızım'), (4, 1, 14, 'Memnun değilim'),
 (5, 2, 21, 'Gezi'), (6, 2, 22, 'Spor'), (7, 2, 23, 'Müzik'), (8, 2, 24, 'Tiyatro'),
 (9, 3, 1, 'Yanıtınız'),
 (10, 4, 41, 'Evet'), (11, 4, 42, 'Kısmen'), (12, 4, 43, 'Hayır');
CREATE TABLE anket_cevap(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, anket INT, soru INT, userNo INT,
    cevapKod INT, cevapText VARCHAR);
CREATE TABLE anket_red(anket INT, userNo INT, zaman TIMESTAMP(0), PRIMARY KEY(anket, userNo));

-- ---------------------------------------------------------------------------------------- other pupil pages

CREATE TABLE etkinlik(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, ogrenci INT, tarih TIMESTAMP(0),
    nota VARCHAR, sezon INT);
INSERT INTO etkinlik(ogrenci, tarih, nota, sezon) VALUES
 (1001, CAST(CURRENT_DATE - 1 AS TIMESTAMP) + TIME '14:00:00', 'Okul satranç turnuvasında ikinci oldu.', 2026),
 (1001, CAST(CURRENT_DATE - 12 AS TIMESTAMP) + TIME '10:00:00', 'Bilim fuarında projesini sundu.', 2026),
 (1001, CAST(CURRENT_DATE - 45 AS TIMESTAMP) + TIME '09:00:00', 'Tiyatro gezisine katıldı.', 2026),
 (1004, CAST(CURRENT_DATE - 3 AS TIMESTAMP) + TIME '13:00:00', 'Voleybol takımına seçildi.', 2026);

-- hedef: NULL both parent and student see it, otherwise only that account type
CREATE TABLE rehber_not(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, ogrenci INT, ikNo INT,
    tarih TIMESTAMP(0), nota VARCHAR, hedef CHAR(1), sezon INT);
INSERT INTO rehber_not(ogrenci, ikNo, tarih, nota, hedef, sezon) VALUES
 (1001, 13, CAST(CURRENT_DATE - 2 AS TIMESTAMP) + TIME '11:30:00', 'Derslere katılımı çok iyi, sınav kaygısı üzerine görüştük.', NULL, 2026),
 (1001, 13, CAST(CURRENT_DATE - 20 AS TIMESTAMP) + TIME '13:00:00', 'Veli ile meslek seçimi hakkında görüşme yapıldı.', 'v', 2026),
 (1004, 13, CAST(CURRENT_DATE - 7 AS TIMESTAMP) + TIME '10:00:00', 'Ders çalışma planı hazırlandı.', NULL, 2026);

CREATE TABLE revir(kimlik INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, ogrenci INT, tarih TIMESTAMP(0),
    durum VARCHAR, teshis VARCHAR, sonuc VARCHAR, aciklama VARCHAR, sezon INT);
INSERT INTO revir(ogrenci, tarih, durum, teshis, sonuc, aciklama, sezon) VALUES
 (1001, CAST(CURRENT_DATE - 4 AS TIMESTAMP) + TIME '10:20:00', 'Taburcu', 'Baş ağrısı', 'İlaç verildi', 'Dinlendirildi, derse döndü.', 2026),
 (1001, CAST(CURRENT_DATE - 30 AS TIMESTAMP) + TIME '13:45:00', 'Veliye teslim', 'Ateş', 'Eve gönderildi', 'Veli bilgilendirildi.', 2026),
 (1002, CAST(CURRENT_DATE - 2 AS TIMESTAMP) + TIME '09:10:00', 'Taburcu', 'Dizde sıyrık', 'Pansuman yapıldı', '', 2026);

-- bulletins and reports; sinif NULL: for everyone; icerik is served by /api/Files/Bulletin
CREATE TABLE bulten(kimlik INT PRIMARY KEY, ad VARCHAR, turId INT, turAd VARCHAR, tarihAraligi VARCHAR, sinif INT,
    sezon INT, icerik VARBINARY);
INSERT INTO bulten VALUES
 (1, 'Aralık Bülteni', 1, 'Aylık Bülten', '01.12-31.12', NULL, 2026,
  STRINGTOUTF8('<html><body><h1>Aralık Bülteni</h1><p>Bu ay okulumuzda neler oldu?</p></body></html>')),
 (2, '9-A Dönem Gelişim Raporu', 2, 'Gelişim Raporu', '1. Dönem', 1, 2026,
  STRINGTOUTF8('<html><body><h1>9-A Gelişim Raporu</h1><p>Sınıfın dönem değerlendirmesi.</p></body></html>')),
 (3, '10-B Dönem Gelişim Raporu', 2, 'Gelişim Raporu', '1. Dönem', 2, 2026,
  STRINGTOUTF8('<html><body><h1>10-B Gelişim Raporu</h1></body></html>'));
