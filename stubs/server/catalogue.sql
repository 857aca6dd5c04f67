-- Stand-in for the shop's servers: the catalogue data, not the shop's real catalogue.
-- server.py runs this into "yougrdb2.sqlite3" and serves it zipped as /iapp/yougrdb4.zip.
-- Column order follows the cursor positions the app's datasources read.

PRAGMA user_version = 1;

-- CategoryDatasource: 0 NodeID .. 10 documentMenuRedirectUrl (self-join puts the target at 11..21)
CREATE TABLE UCategories (
	NodeID TEXT,
	NodeAliasPath TEXT,
	NodeName TEXT,
	NodeParentID TEXT,
	NodeLevel TEXT,
	NodeOrder TEXT,
	NodeChildNodesCount TEXT,
	NodeImage TEXT,
	isBubble TEXT,
	categoryClassName TEXT,
	documentMenuRedirectUrl TEXT
);
INSERT INTO UCategories VALUES ('1',  '/',                  'Shop',      '0',  '1', '1',  '3', '', '1', 'shop.root',      '');
INSERT INTO UCategories VALUES ('20', '/Computers',         'Computers', '1',  '2', '9',  '2', '', '1', 'shop.computers', '');
INSERT INTO UCategories VALUES ('30', '/Phones',            'Phones',    '1',  '2', '10', '0', '', '0', 'shop.phones',    '');
INSERT INTO UCategories VALUES ('40', '/Offers',            'Offers',    '1',  '2', '2',  '0', '', '0', 'shop.offers',    '/Computers/Laptops?discount=true');
INSERT INTO UCategories VALUES ('21', '/Computers/Laptops', 'Laptops',   '20', '3', '1',  '0', '', '0', 'shop.laptops',   '');
INSERT INTO UCategories VALUES ('22', '/Computers/Tablets', 'Tablets',   '20', '3', '2',  '0', '', '0', 'shop.tablets',   '');

-- ProductDatasource: 0 skuid, 1 matnr, 2 name, 3 description, 4 price, 5 product_area, 6 image,
-- 7 IqAvailability, 8 Instalments, 9 UPC, 10 NewProducts, 11 Discounts (old price), 12 pdf
CREATE TABLE youcatalog (
	skuid TEXT,
	matnr TEXT,
	name TEXT,
	description TEXT,
	price TEXT,
	product_area TEXT,
	image TEXT,
	IqAvailability TEXT,
	Instalments TEXT,
	UPC TEXT,
	NewProducts TEXT,
	Discounts TEXT,
	pdf TEXT
);
INSERT INTO youcatalog VALUES ('1001', '600101', 'Laptop Aero 14', '<p>14-inch laptop, 8 GB memory, 512 GB disk.</p>', '649,90', '21', 'http://support.shop.example/images/1001.png', '1', '12', '052010001010', 'True', '749,90', 'media/1001.pdf');
INSERT INTO youcatalog VALUES ('1002', '600102', 'Laptop Aero 15 Pro', '<p>15-inch laptop, 16 GB memory, 1 TB disk.</p>', '899', '21', 'http://support.shop.example/images/1002.png', '2', '24', '052010001027', 'False', '', '');
INSERT INTO youcatalog VALUES ('1003', '600103', 'Laptop Basic 15', '<p>15-inch laptop for everyday work.</p>', '399,5', '21', 'http://support.shop.example/images/1003.png', '999', '', '052010001034', 'False', '0', '');
INSERT INTO youcatalog VALUES ('1004', '600104', 'Tablet Nova 10', '<p>10-inch tablet, 64 GB.</p>', '249,90', '22', 'http://support.shop.example/images/1004.png', '3', '6', '052010001041', 'True', '', '');
INSERT INTO youcatalog VALUES ('1005', '600105', 'Tablet Nova 8', '<p>8-inch tablet, 32 GB.</p>', '179', '22', 'http://support.shop.example/images/1005.png', '1', '', '052010001058', 'False', '199', '');
INSERT INTO youcatalog VALUES ('1006', '600106', 'Phone Zeta X', '<p>6.1-inch phone, dual camera.</p>', '499', '30', 'http://support.shop.example/images/1006.png', '4', '12', '052010001065', 'True', '549', 'media/1006.pdf');
INSERT INTO youcatalog VALUES ('1007', '600107', 'Phone Zeta Lite', '<p>5.5-inch phone.</p>', '199,90', '30', 'http://support.shop.example/images/1007.png', '1000', '', '052010001072', 'False', '', '');
INSERT INTO youcatalog VALUES ('1008', '600108', 'Crazy U Headphones Beat', '<p>Closed headphones.</p>', '29,90', '444FF47F1722F64196506F538776B680', 'http://support.shop.example/images/1008.png', '1', '', '052010001089', 'True', '', '');
INSERT INTO youcatalog VALUES ('1009', '600109', 'Crazy U Speaker Mini', '<p>Pocket speaker.</p>', '19,9', '444FF47F1722F64196506F538776B680', 'http://support.shop.example/images/1009.png', '2', '', '052010001096', 'False', '24,90', '');

-- ProductTechnical: one "<table><tr><td>label</td><td>value</td></tr>...</table>" string per SKUID
CREATE TABLE youprodspec (
	SKUID TEXT,
	technical TEXT
);
INSERT INTO youprodspec VALUES ('1001', '<table><tr><td>Screen</td><td>14 in</td></tr><tr><td>Memory</td><td>8 GB</td></tr><tr><td>Weight</td><td>1,3 kg</td></tr></table>');
INSERT INTO youprodspec VALUES ('1002', '<table><tr><td>Screen</td><td>15,6 in</td></tr><tr><td>Memory</td><td>16 GB</td></tr></table>');
INSERT INTO youprodspec VALUES ('1006', '<table><tr><td>Screen</td><td>6,1 in</td></tr><tr><td>Camera</td><td>12 MP</td></tr></table>');

-- getCuaItems joins columns 1 and 2 with "," and drops the last entry: lists end with ","
CREATE TABLE cua (
	skuid TEXT,
	"cross" TEXT,
	updown TEXT
);
INSERT INTO cua VALUES ('1001', '1002,1004,', '1003,');
INSERT INTO cua VALUES ('1006', '1007,', '');

-- one column only: getTopProductList uses "matnr IN (SELECT DISTINCT * FROM topn)"
CREATE TABLE topn (
	matnr TEXT
);
INSERT INTO topn VALUES ('600101');
INSERT INTO topn VALUES ('600104');
INSERT INTO topn VALUES ('600106');

CREATE TABLE ushaker (
	matnr TEXT
);
INSERT INTO ushaker VALUES ('600102');
INSERT INTO ushaker VALUES ('600105');
INSERT INTO ushaker VALUES ('600107');

-- ShopDatasource: 0 Nomos, 1 ShopName, 2 ShopDetails, 3 ShopLat, 4 ShopLon, 5 ZoomLevel, 6 Shop ("U": own marker)
CREATE TABLE shops (
	Nomos TEXT,
	ShopName TEXT,
	ShopDetails TEXT,
	ShopLat REAL,
	ShopLon REAL,
	ZoomLevel TEXT,
	Shop TEXT
);
INSERT INTO shops VALUES ('Attiki', 'Shop Athens Centre', '<b>Shop Athens Centre</b><br/>Panepistimiou 10, Athens<br/>Mon-Sat 9:00-21:00', 37.9800, 23.7330, '14', 'U');
INSERT INTO shops VALUES ('Thessaloniki', 'Shop Thessaloniki Port', '<b>Shop Thessaloniki Port</b><br/>Tsimiski 20, Thessaloniki<br/>Mon-Sat 9:00-21:00', 40.6330, 22.9410, '14', 'S');
INSERT INTO shops VALUES ('Achaia', 'Shop Patras', '<b>Shop Patras</b><br/>Maizonos 30, Patras<br/>Mon-Sat 9:00-21:00', 38.2460, 21.7350, '14', 'S');

-- GuidDatasource (GuidHelper opens this file): guid by name
CREATE TABLE youcats (
	name TEXT,
	guid TEXT
);
INSERT INTO youcats VALUES ('Laptops', 'C0A80001000000000000000000000021');
INSERT INTO youcats VALUES ('Tablets', 'C0A80001000000000000000000000022');
