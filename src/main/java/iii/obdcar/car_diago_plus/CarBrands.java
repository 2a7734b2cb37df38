/*
 * Keeps a fixed list of car makes and, for 48 of those makes, a list of model names, all held in
 * public static arrays shared by every caller. A caller passes a position in brand_Type to
 * Set_model_Type. The method reads the make name at that position, finds the model array whose
 * make matches, and returns that array itself. Makes that have no model array get the Alfa_Romeo
 * list. No instance or setup call is needed. Every model array ends with the same catch-all entry,
 * and brand_Type_d names exactly the makes that have their own array.
 */
package iii.obdcar.car_diago_plus;

/**
 * Only static members, so callers use the class name directly. The positions in brand_Type are the
 * contract: it holds 61 names, index 0 is "Acura" and index 60 is the last entry, and
 * Set_model_Type takes one of these positions. Inserting or removing a name shifts every later
 * position, which changes the make a caller's stored position points at. Because the fields are
 * not final, reassigning brand_Type or a model array at run time changes what later calls see.
 */
public class CarBrands {

	/*
     * 品牌清單；車名要與 Set_model_Type 中對應的車種陣列一致
     */
    public static String[] brand_Type = {
    	"Acura",
        "Alfa Romeo",
        "Aston Martin",
        "Audi",
        "Bentley",
        "BMW",
        "Bugatti",
        "Buick",
        "Cadillac",
        "Chery",
        "Chevrolet",
        "Chevrolet(Colorado)",
        "Chrysler",
        "Daihatsu",
        "Dodge",
        "Ferrari",
        "Fiat",
        "Ford",
        "GMC(Canyon)",
        "Honda",
        "Hummer",
        "Hyundai",
        "Infiniti",
        "Isuzu",
        "Jaguar",
        "Jeep",
        "Jinbei",
        "Kia",
        "Lamborghini",
        "Land Rover",
        "Lexus",
        "Lincoln",
        "Lotus",
        "Luxgen",
        "Maserati",
        "Matiz",
        "Mazda",
        "M-Benz",
        "McLaren",
        "Mercury",
        "Mini",
        "Mitsubishi",
        "Nissan",
        "Opel",
        "Peugeot",
        "Porsche",
        "Proton",
        "Renault",
        "Rolls-Royce",
        "Saab",
        "Skoda",
        "Smart",
        "Ssangyong",
        "Subaru",
        "Suzuki",
        "Tobe",
        "Toyota",
        "Volkswagen",
        "Volvo",
        "長豐",
        "汽車廠牌",
    };
    
    /**
     * Holds 48 makes, the same ones, in the same order, that Set_model_Type tests before it falls
     * back. It leaves out the 13 names in brand_Type that have no model array, such as Acura,
     * Dodge and the last two entries. Its order also differs from brand_Type near M, where M-Benz
     * comes before Maserati. A position here is therefore not a position in brand_Type: index 1
     * here is "Aston Martin", while index 1 in brand_Type is "Alfa Romeo". Set_model_Type never
     * reads this array.
     */
    public static String[] brand_Type_d = {
        "Alfa Romeo",
        "Aston Martin",
        "Audi",
        "Bentley",
        "BMW",
        "Bugatti",
        "Buick",
        "Cadillac",
        "Chery",
        "Chrysler",
        "Daihatsu",
        "Ferrari",
        "Fiat",
        "Ford",
        "Honda",
        "Hyundai",
        "Infiniti",
        "Jaguar",
        "Jeep",
        "Kia",
        "Lamborghini",
        "Land Rover",
        "Lexus",
        "Lotus",
        "Luxgen",
        "M-Benz",
        "Maserati",
        "Mazda",
        "McLaren",
        "Mini",
        "Mitsubishi",
        "Nissan",
        "Opel",
        "Peugeot",
        "Porsche",
        "Proton",
        "Renault",
        "Rolls-Royce",
        "Saab",
        "Skoda",
        "Smart",
        "Ssangyong",
        "Subaru",
        "Suzuki",
        "Tobe",
        "Toyota",
        "Volkswagen",
        "Volvo",
    };
    
    
    //各汽車廠牌-車種內容Arrays<<<<--------------------------------------------------------------------------<
    // Alfa Romeo車廠-車種內容Arrays<<================================================================<
    public static String[] Alfa_Romeo = {
        "147",
        "159",
        "159 Sportwagon",
        "Brera",
        "GT",
        "Spyder",
        "其他",
    };
    // <!Alfa Romeo車廠-車種內容Arrays!!!
    
    /// Aston_Martin車廠-車種內容Arrays<<================================================================<
    public static String[] Aston_Martin = {
        "DB9",
        "\u00a0DBS",
        "Rapide",
        "V8 Vantage",
        "Vanquish",
        "Vantage",
        "Virage",
        "其他",
    };
    // <!Aston_Martin車廠-車種內容Arrays!!!
    
    // Audi車廠-車種內容Arrays<<================================================================<
    public static String[] Audi = {
        "A1",
        "A1 Sportback",
        "A3",
        "A3 Sedan",
        "A3 Sportback",
        "A4",
        "A4 Avant",
        "A4 Sedan",
        "A5",
        "A5 Cabriolet",
        "A5 Coupe",
        "A5 Sportback",
        "A6",
        "A6 Avant",
        "A6 Sedan",
        "A7 Sportback",
        "A8",
        "A8(NEW)",
        "A8L",
        "Q3",
        "Q5",
        "Q7",
        "R8",
        "R8 Coupe",
        "R8 Spyder",
        "RS4",
        "RS6",
        "S3",
        "S5",
        "S6",
        "S8",
        "TT",
        "其他",
    };
    // <!Audi車廠-車種內容Arrays!!!
    
    // Bentley車廠-車種內容Arrays<<================================================================<
    public static String[] Bentley = {
        "Continental",
        "Continental Flying Spur",
        "Continental GT",
        "Continental GTC",
        "Continental Supersports",
        "Mulsanne",
        "其他",
    };
    // <!Bentley車廠-車種內容Arrays!!!
    
    // BMW車廠-車種內容Arrays<<================================================================<
    public static String[] BMW = {
        "1-Series",
        "1-Series Coupe",
        "2-Series",
        "2-Series Active Tourer",
        "3-Series Convertible",
        "3-Series Coupe",
        "3-Series GT",
        "3-Series Sedan",
        "3-Series Touring",
        "4-Series",
        "4-Series Convertible",
        "4-Series Gran Coupe",
        "5-Series",
        "5-Series GT",
        "5-Series Sedan",
        "5-Series Touring",
        "6-Series",
        "6-Series Coupe",
        "6-Series Gran Coupe",
        "7-Series",
        "i8",
        "i3",
        "M3",
        "M5",
        "M6",
        "X1",
        "X1(NEW)",
        "X3",
        "X3(NEW)",
        "X3 xDrive",
        "X4",
        "X5",
        "X5 xDrive",
        "X6",
        "X6 xDrive",
        "Z4",
        "Z4 Coupe",
        "其他",
    };
// <!BMW車廠-車種內容Arrays!!!
    
    // Bugatti車廠-車種內容Arrays<<================================================================<
    public static String[] Bugatti = {
        "Veyron",
        "其他",
    };
    // <!Bugatti車廠-車種內容Arrays!!!
    
    // Buick車廠-車種內容Arrays<<================================================================<
    public static String[] Buick = {
        "Excelle",
        "LaCrosse",
        "其他",
    };
    // <!Buick車廠-車種內容Arrays!!!
    
    // Cadillac車廠-車種內容Arrays<<================================================================<
    public static String[] Cadillac = {
        "CTS",
        "DTS",
        "Escalade",
        "SRX",
        "STS",
        "其他",
    };
// <!Cadillac車廠-車種內容Arrays!!!
    
    // Chery車廠-車種內容Arrays<<================================================================<
    public static String[] Chery = {
        "Apola 4D",
        "Apola 5D",
        "Fresh",
        "其他",
    };
    // <!Chery車廠-車種內容Arrays!!!
    
    // Chrysler車廠-車種內容Arrays<<================================================================<
    public static String[] Chrysler = {
        "300C",
        "PT Cruiser",
        "Town & Country",
        "其他",
    };
    // <!Chrysler車廠-車種內容Arrays!!!
    
    // Daihatsu車廠-車種內容Arrays<<================================================================<
    public static String[] Daihatsu = {
        "Coo",
        "Sirion",
        "Terios",
        "其他",
    };
    // <!Daihatsu車廠-車種內容Arrays!!!
    
    // Ferrari車廠-車種內容Arrays<<================================================================<
    public static String[] Ferrari = {
        "458",
        "599",
        "612",
        "\u00a0California T",
        "458 Italia",
        "458 Spider",
        "599 GTB Fiorano",
        "California",
        "California 30",
        "F12 Berlinetta",
        "F430",
        "FF",
        "其他",
    };
    // <!Ferrari車廠-車種內容Arrays!!!
    
    // Fiat車廠-車種內容Arrays<<================================================================<
    public static String[] Fiat = {
        "Grand Punto",
        "Panda",
        "其他",
    };
    // <!Fiat車廠-車種內容Arrays!!!
    
    // Ford車廠-車種內容Arrays<<================================================================<
    public static String[] Ford = {
        "Econovan",
        "EcoSport",
        "Escape",
        "Fiesta",
        "Fiesta 4D",
        "Fiesta 5D",
        "Focus",
        "Focus 4D",
        "Focus 5D",
        "Focus Powershift",
        "i-Max",
        "Kuga",
        "Mondeo",
        "Mustang",
        "Ranger",
        "Tourneo Custom",
        "其他",
    };
    // <!Ford車廠-車種內容Arrays!!!
    
    // Honda車廠-車種內容Arrays<<================================================================<
    public static String[] Honda = {
        "Accord",
        "Accord(NEW)",
        "City",
        "Civic",
        "Civic(NEW)",
        "CR-V",
        "CR-Z",
        "Fit",
        "Insight Hybrid",
        "Legend",
        "其他",
    };
    // <!Honda車廠-車種內容Arrays!!!
    
    // Hyundai車廠-車種內容Arrays<<================================================================<
    public static String[] Hyundai = {
    	"Azera",
        "Elantra",
        "Elantra EX",
        "Getz",
        "Grand Starex",
        "i10",
        "i30",
        "i30 CW",
        "ix35",
        "Lavita",
        "Matrix",
        "Porter",
        "Santa Fe",
        "Sonata",
        "Tucson",
        "Veloster",
        "其他",
    };
    // <!Hyundai車廠-車種內容Arrays!!!
    
    // Infiniti車廠-車種內容Arrays<<================================================================<
    public static String[] Infiniti = {
        "EX",
        "FX",
        "G Convertible",
        "G Coupe",
        "G Sedan",
        "JX",
        "M",
        "Q50",
        "Q60",
        "Q70",
        "QX50",
        "QX60",
        "QX70",
        "其他",
    };
    // <!Infiniti車廠-車種內容Arrays!!!
    
    // Jaguar車廠-車種內容Arrays<<================================================================<
    public static String[] Jaguar = {
        "Daimler",
        "F-Type",
        "F-Type Coupe",
        "Sovereign",
        "XF",
        "XF Sportbrake",
        "XJ",
        "XJ6",
        "XK",
        "XKR",
        "X-Type",
        "其他",
    };
    // <!Jaguar車廠-車種內容Arrays!!!
    
    // Jeep車廠-車種內容Arrays<<================================================================<
    public static String[] Jeep = {
        "Compass",
        "Grand Cherokee",
        "其他",
    };
    // <!Jeep車廠-車種內容Arrays!!!
    
    // Kia車廠-車種內容Arrays<<================================================================<
    public static String[] Kia = {
        "Carens",
        "Carnival",
        "Euro Star",
        "Morning",
        "Optima",
        "Sorento",
        "Soul",
        "Sportage",
        "其他",
    };
    // <!Kia車廠-車種內容Arrays!!!
    
    // Lamborghini車廠-車種內容Arrays<<================================================================<
    public static String[] Lamborghini = {
        "Aventador",
        "Aventador Roadster",
        "Gallardo",
        "Huracan",
        "Murcielago",
        "Reventon",
        "其他",
    };
    // <!Lamborghini車廠-車種內容Arrays!!!
    
    // Land Rover車廠-車種內容Arrays<<================================================================<
    public static String[] Land_Rover = {
        "Discovery 3",
        "Discovery 4",
        "Freelander 2",
        "Range Rover",
        "Range Rover Evoque",
        "Range Rover Sport",
        "其他",
    };
    // <!Land_Rover車廠-車種內容Arrays!!!
    
    // Lexus車廠-車種內容Arrays<<================================================================<
    public static String[] Lexus = {
        "CT",
        "ES",
        "GS",
        "IS",
        "ISC",
        "LFA",
        "LS",
        "LX",
        "NX",
        "RC",
        "RX",
        "SC",
        "其他",
    };
    // <!Lexus車廠-車種內容Arrays!!!
    
    // Lotus車廠-車種內容Arrays<<================================================================<
    public static String[] Lotus = {
        "Evora",
        "Elise",
        "Exige",
        "其他",
    };
    // <!Lotus車廠-車種內容Arrays!!!
    
    // Luxgen車廠-車種內容Arrays<<================================================================<
    public static String[] Luxgen = {
        "5 Sedan",
        "7 CEO",
        "7 MPV",
        "7 SUV",
        "M7 Turbo",
        "S5 Turbo",
        "U6 Turbo",
        "U7 Turbo",
        "其他",
    };
    // <!Luxgen車廠-車種內容Arrays!!!
    
    // M_Benz車廠-車種內容Arrays<<================================================================<
    public static String[] M_Benz = {
        "AMG",
        "A-Class",
        "B-Class",
        "C-Class",
        "C-Class Coupe",
        "C-Class Estate",
        "C-Class Sedan",
        "CL-Class",
        "CLA-Class",
        "CLS",
        "CLS-Class",
        "CLS Shooting",
        "CLS Shooting Brake",
        "E-Class",
        "E-Class Coupe",
        "E-Class Cabriolet",
        "E-Class Estate",
        "E-Class Sedan",
        "G-Class",
        "GL-Class",
        "GLA-Class",
        "GLK-Class",
        "M-Class",
        "R-Class",
        "S-Class",
        "S-Class Coupe",
        "SL",
        "SL-Class",
        "SLK",
        "SLK-Class",
        "SLS AMG",
        "SLS AMG Roadster",
        "其他",
    };
    // <!M_Benz車廠-車種內容Arrays!!!
    
    // Maserati車廠-車種內容Arrays<<================================================================<
    public static String[] Maserati = {
        "Ghibli",
        "GranCabrio",
        "GranTurismo",
        "Quattroporte",
        "其他",
    };
    // <!Maserati車廠-車種內容Arrays!!!
    
    // Mazda車廠-車種內容Arrays<<================================================================<
    public static String[] Mazda = {
        "2",
        "3",
        "3 4D",
        "3 5D",
        "5",
        "6",
        "CX-5",
        "CX-7",
        "CX-9",
        "Tribute",
        "其他",
    };
    // <!Mazda車廠-車種內容Arrays!!!
    
    // McLaren車廠-車種內容Arrays<<================================================================<
    public static String[] McLaren = {
        "12C",
        "12C Spider",
        "650 S",
        "650 S Spider",
        "其他",
    };
    // <!McLaren車廠-車種內容Arrays!!!
    
    // Mini車廠-車種內容Arrays<<================================================================<
    public static String[] Mini = {
        "Cabrio",
        "Clubman",
        "Cooper",
        "Cooper Cabrio",
        "Cooper Clubman",
        "Countryman",
        "Coupe",
        "Hatch",
        "Hatch 5D",
        "Hatch(NEW)",
        "Paceman",
        "Roadster",
        "其他",
    };
    // <!Mini車廠-車種內容Arrays!!!
    
    // Mitsubishi車廠-車種內容Arrays<<================================================================<
    public static String[] Mitsubishi = {
        "ASX",
        "Boss Zinger",
        "Colt Plus",
        "Grunder",
        "Lancer",
        "Lancer Fortis",
        "Lancer iO",
        "Lancer Sportback",
        "Lancer(NEW)",
        "Outlander",
        "Pajero",
        "Savrin",
        "Savrin Inspire",
        "Space Gear",
        "Super Zinger",
        "Zinger",
        "其他",
    };
    // <!Mitsubishi車廠-車種內容Arrays!!!
    
    // Nissan車廠-車種內容Arrays<<================================================================<
    public static String[] Nissan = {
        "370Z",
        "370Z Coupe",
        "370Z Roadster",
        "Bluebird",
        "Bluebird Sylphy",
        "Grand Livina",
        "GT-R",
        "Juke",
        "Livina",
        "March",
        "Murano",
        "New Bluebird",
        "Quest",
        "Rogue",
        "Sentra",
        "Serena",
        "Teana",
        "Tiida",
        "Tiida 4D",
        "Tiida 5D",
        "X-Trail",
        "其他",
    };
    // <!Nissan車廠-車種內容Arrays!!!
    
    // Opel車廠-車種內容Arrays<<================================================================<
    public static String[] Opel = {
        "Astra",
        "Astra GTC",
        "Astra Sportwagon",
        "Corsa",
        "Insignia Sports Tourer",
        "Vectra",
        "Zafira",
        "其他",
    };
    // <!Opel車廠-車種內容Arrays!!!
    
    // Peugeot車廠-車種內容Arrays<<================================================================<
    public static String[] Peugeot = {
        "107",
        "206",
        "207",
        "208",
        "307",
        "308",
        "407",
        "508",
        "607",
        "2008",
        "3008",
        "5008",
        "207 3D",
        "207 5D",
        "207 CC",
        "207 GTI",
        "307 CC",
        "307 SW",
        "308 CC",
        "308 SW",
        "407 Coupe",
        "407 SW",
        "508 SW",
        "RCZ",
        "其他",
    };
    // <!Peugeot車廠-車種內容Arrays!!!
    
    // Porsche車廠-車種內容Arrays<<================================================================<
    public static String[] Porsche = {
        "911 Carrera",
        "911 Carrera 4",
        "911 Carrera GTS",
        "911 GT2",
        "911 GT3",
        "911 Targa",
        "911 Targa 4",
        "911 Turbo",
        "Boxster",
        "Cayenne",
        "Cayman",
        "Macan",
        "Panamera",
        "其他",
    };
    // <!Porsche車廠-車種內容Arrays!!!
    
    // Proton車廠-車種內容Arrays<<================================================================<
    public static String[] Proton = {
        "Gen.2",
        "Persona",
        "Savvy",
        "其他",
    };
    // <!Proton車廠-車種內容Arrays!!!
    
    // Renault車廠-車種內容Arrays<<================================================================<
    public static String[] Renault = {
        "Grand Scenic",
        "Megane Cabriolet",
        "Megane Hatch",
        "Megane Sedan",
        "Scenic",
        "其他",
    };
    // <!Renault車廠-車種內容Arrays!!!
    
    // Rolls_Royce車廠-車種內容Arrays<<================================================================<
    public static String[] Rolls_Royce = {
        "Ghost",
        "Ghost Series \u2161",
        "Phantom",
        "Phantom Series \u2161",
        "Wraith",
        "其他",
    };
    // <!Rolls_Royce車廠-車種內容Arrays!!!
    
    // Saab車廠-車種內容Arrays<<================================================================<
    public static String[] Saab = {
        "9-3 Convertible",
        "9-3 Sport Sedan",
        "9-3 SportCombi",
        "9-3 X",
        "9-3 XWD",
        "9-5",
        "9-5 Sedan",
        "9-5 SportCombi",
        "其他",
    };
    // <!Saab車廠-車種內容Arrays!!!
    
    // Skoda車廠-車種內容Arrays<<================================================================<
    public static String[] Skoda = {
        "Citigo",
        "Fabia",
        "Fabia Combi",
        "Octavia",
        "Octavia Combi",
        "Octavia Sedan",
        "Rapid",
        "Rapid Spaceback",
        "Roomster",
        "Superb",
        "Superb Combi",
        "Superb Sedan",
        "Yeti",
        "其他",
    };
    // <!Skoda車廠-車種內容Arrays!!!
    
    // Smart車廠-車種內容Arrays<<================================================================<
    public static String[] Smart = {
        "Fortwo",
        "其他",
    };
    // <!Smart車廠-車種內容Arrays!!!
    
    // Ssangyong車廠-車種內容Arrays<<================================================================<
    public static String[] Ssangyong = {
        "Korando",
        "Actyon",
        "Actyon Sports",
        "Kyron",
        "Rexton \u2161",
        "Rexton W",
        "Stavic",
        "其他",
    };
    // <!Ssangyong車廠-車種內容Arrays!!!
    
    // Subaru車廠-車種內容Arrays<<================================================================<
    public static String[] Subaru = {
        "BRZ",
        "\u00a0Legacy Station Wagon",
        "Forester",
        "Impreza",
        "Impreza 4D",
        "Impreza 5D",
        "Impreza(NEW)",
        "Legacy Sedan",
        "Legacy Wagon",
        "Legacy Wagon",
        "Outback",
        "WRX",
        "XV",
        "其他",
    };
    // <!Subaru車廠-車種內容Arrays!!!
    
    // Suzuki車廠-車種內容Arrays<<================================================================<
    public static String[] Suzuki = {
        "Alto",
        "Grand Vitara",
        "Grand Vitara JP",
        "Jimny",
        "Solio",
        "Super Carry",
        "Swift",
        "SX4",
        "SX4 Crossover",
        "SX-4 Hatchback",
        "SX-4 Sedan",
        "其他",
    };
    // <!Suzuki車廠-車種內容Arrays!!!
    
    // Tobe車廠-車種內容Arrays<<================================================================<
    public static String[] Tobe = {
        "M'car",
        "M'way",
        "Q'way",
        "W'car",
        "其他",
    };
    // <!Tobe車廠-車種內容Arrays!!!
    
    // Toyota車廠-車種內容Arrays<<================================================================<
    public static String[] Toyota = {
        "Yaris",
        "86",
        "Alphard",
        "Camry",
        "Corolla Altis",
        "Innova",
        "Land Cruiser",
        "Previa",
        "Prius",
        "Prius c",
        "Prius Hybrid",
        "RAV4",
        "Vios",
        "Wish",
        "其他",
    };
// <!Toyota車廠-車種內容Arrays!!!
    
    // Volkswagen車廠-車種內容Arrays<<================================================================<
    public static String[] Volkswagen = {
        "Amarok",
        "Beetle",
        "Caddy",
        "Caddy Maxi",
        "California",
        "Caravelle",
        "CC",
        "Crafter",
        "Crafter GP",
        "Eos",
        "Golf",
        "Golf GTI",
        "Golf Plus",
        "Golf R32",
        "Golf Variant",
        "Golf(NEW)",
        "Jetta",
        "Kombi",
        "Multivan",
        "New Bettle",
        "Passat",
        "Passat CC",
        "Passat Sedan",
        "Passat Variant",
        "Passat Variant R36",
        "Phaeton",
        "Polo",
        "Polo(NEW)",
        "Scirocco",
        "Sharan",
        "T5",
        "Tiguan",
        "Tiguan GP",
        "Touareg",
        "Touareg",
        "Touareg R50",
        "Touran",
        "Vento",
        "其他",
    };
    // <!Volkswagen車廠-車種內容Arrays!!!
    
    // Volvo車廠-車種內容Arrays<<================================================================<
    public static String[] Volvo = {
        "C30",
        "C70",
        "S40",
        "S60",
        "S80",
        "V40",
        "V40 Cross Country",
        "V50",
        "V60",
        "XC60",
        "XC70",
        "XC90",
        "其他",
    };
// <!Volvo車廠-車種內容Arrays!!!


//    設定車種：依品牌位置回傳該品牌的車種陣列，無對應陣列時回傳 Alfa_Romeo
	public static String[] Set_model_Type(int type_position) {

		// Reads brand_Type[type_position] again for each test and compares it with an exact,
		// case-sensitive equals. The first match wins, and the fallback is Alfa_Romeo. For
		// example, position 5 is "BMW" and returns the BMW array. Position 0, "Acura", matches no
		// test and returns Alfa_Romeo, and so does position 60. A negative position, or one of 61
		// or more, throws ArrayIndexOutOfBoundsException before any comparison runs. The result is
		// the shared static array, so writing into it changes it for every later caller. A new
		// make needs its own field and a branch here, placed before the final fallback and spelled
		// exactly as in brand_Type.
		return brand_Type[type_position].equals("Alfa Romeo") ? Alfa_Romeo
				: brand_Type[type_position].equals("Aston Martin") ? Aston_Martin
						: brand_Type[type_position].equals("Audi") ? Audi
								: brand_Type[type_position].equals("Bentley") ? Bentley
										: brand_Type[type_position].equals("BMW") ? BMW
												: brand_Type[type_position].equals("Bugatti") ? Bugatti
														: brand_Type[type_position].equals("Buick") ? Buick
																: brand_Type[type_position].equals("Cadillac") ? Cadillac
																		: brand_Type[type_position].equals("Chery") ? Chery
																				: brand_Type[type_position].equals("Chrysler") ? Chrysler
																						: brand_Type[type_position].equals("Daihatsu") ? Daihatsu
																								: brand_Type[type_position].equals("Ferrari") ? Ferrari
																										: brand_Type[type_position].equals("Fiat") ? Fiat
																												: brand_Type[type_position].equals("Ford") ? Ford
																														: brand_Type[type_position].equals("Honda") ? Honda
																																: brand_Type[type_position].equals("Hyundai") ? Hyundai
																																		: brand_Type[type_position].equals("Infiniti") ? Infiniti
																																				: brand_Type[type_position].equals("Jaguar") ? Jaguar
																																						: brand_Type[type_position].equals("Jeep") ? Jeep
																																								: brand_Type[type_position].equals("Kia") ? Kia
																																										: brand_Type[type_position].equals("Lamborghini") ? Lamborghini
																																												: brand_Type[type_position].equals("Land Rover") ? Land_Rover
																																														: brand_Type[type_position].equals("Lexus") ? Lexus
																																																: brand_Type[type_position].equals("Lotus") ? Lotus
																																																		: brand_Type[type_position].equals("Luxgen") ? Luxgen
																																																				: brand_Type[type_position].equals("M-Benz") ? M_Benz
																																																						: brand_Type[type_position].equals("Maserati") ? Maserati
																																																								: brand_Type[type_position].equals("Mazda") ? Mazda
																																																										: brand_Type[type_position].equals("McLaren") ? McLaren
																																																												: brand_Type[type_position].equals("Mini") ? Mini
																																																														: brand_Type[type_position].equals("Mitsubishi") ? Mitsubishi
																																																																: brand_Type[type_position].equals("Nissan") ? Nissan
																																																																		: brand_Type[type_position].equals("Opel") ? Opel
																																																																				: brand_Type[type_position].equals("Peugeot") ? Peugeot
																																																																						: brand_Type[type_position].equals("Porsche") ? Porsche
																																																																								: brand_Type[type_position].equals("Proton") ? Proton
																																																																										: brand_Type[type_position].equals("Renault") ? Renault
																																																																												: brand_Type[type_position].equals("Rolls-Royce") ? Rolls_Royce
																																																																														: brand_Type[type_position].equals("Saab") ? Saab
																																																																																: brand_Type[type_position].equals("Skoda") ? Skoda
																																																																																		: brand_Type[type_position].equals("Smart") ? Smart
																																																																																				: brand_Type[type_position].equals("Ssangyong") ? Ssangyong
																																																																																						: brand_Type[type_position].equals("Subaru") ? Subaru
																																																																																								: brand_Type[type_position].equals("Suzuki") ? Suzuki
																																																																																										: brand_Type[type_position].equals("Tobe") ? Tobe
																																																																																												: brand_Type[type_position].equals("Toyota") ? Toyota
																																																																																														: brand_Type[type_position].equals("Volkswagen") ? Volkswagen
																																																																																																: brand_Type[type_position].equals("Volvo") ? Volvo
																																																																																																		: Alfa_Romeo;

	}
	
}
